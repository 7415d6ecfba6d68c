package talvimex.sip.ui;

/**
 * An interface which defines the indicator for the {@link FlowView}
 * 
 */
public interface FlowIndicator extends FlowView.ViewSwitchListener {
    /**
     * Set the associated FlowView.
     * 
     * @param view
     */
    public void setViewFlow(FlowView view);

    /**
     * Called when the associated FlowView scrolls.
     * 
     * @param h
     *            the current horizontal scroll origin.
     * @param v
     *            the current vertical scroll origin.
     * @param oldh
     *            the previous value of the horizontal scroll origin.
     * @param oldv
     *            the previous value of the vertical scroll origin.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

}
