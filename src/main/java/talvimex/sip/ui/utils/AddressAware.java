package talvimex.sip.ui.utils;

/**
 * A widget that works on the dialer's address field.
 */
public interface AddressAware {
	/**
	 * Dialer and EraseButton do nothing with key presses until this is called.
	 */
	void setAddressWidget(AddressText address);
}
