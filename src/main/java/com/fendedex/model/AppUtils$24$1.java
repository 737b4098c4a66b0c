package com.fendedex.model;

final class AppUtils$24$1 implements Runnable {
	private final OrderData order;

	AppUtils$24$1(OrderData order) {
		this.order = order;
	}

	@Override
	public final void run() {
		// Completes the order using its product id and order id.
		AppUtils.finishOrder(this.order.productId, this.order.orderId);
	}
}
