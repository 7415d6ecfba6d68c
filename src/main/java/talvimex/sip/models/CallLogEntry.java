/*
 * Public-field record of one call row, with every value held as a string.
 */
package talvimex.sip.models;

public class CallLogEntry {

	public String call_date;
	public String call_time;
	public String caller;
	public String callee;
	public String duration;
	public String cost_money;
}
