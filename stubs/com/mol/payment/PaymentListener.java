// Stand-in for the MOL payment SDK's result listener.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
	void onBack(int flag, Bundle response);
}
