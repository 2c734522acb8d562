package com.ralvavan.dp.kioskkit.listener.product;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback to a boolean value.
 */
public interface IsSubscribedListener {
	/**
	 * The error argument is the only sign of failure, because the boolean alone cannot tell a
	 * false answer from a failed request.
	 */
	void callback (boolean value, ConnectionError error);
}
