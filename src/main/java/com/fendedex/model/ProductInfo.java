package com.fendedex.model;

/** A product of the SDK config. */
public class ProductInfo {
	public float price;
}
