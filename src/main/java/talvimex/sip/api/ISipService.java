package talvimex.sip.api;

import android.os.RemoteException;

/**
 * What the home screen uses of the bound SIP service.
 */
public interface ISipService {
	/**
	 * Places a call to callee through the SIP account with this id; binder failures come back as
	 * RemoteException.
	 */
	void makeCall(String callee, int accountId) throws RemoteException;
}
