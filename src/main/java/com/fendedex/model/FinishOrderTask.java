/*
 * Finishes the given order by passing its product and order ids to AppUtils.finishOrder.
 */
package com.fendedex.model;

final class FinishOrderTask implements Runnable {
	private final OrderData order;

	FinishOrderTask(OrderData order) {
		this.order = order;
	}

	@Override
	public final void run() {
		AppUtils.finishOrder(this.order.productId, this.order.orderId);
	}
}
