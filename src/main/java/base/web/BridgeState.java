package base.web;

/** The page's load state, as the web view reports it. */
public enum BridgeState {
    /**
     * STARTED and FINISHED come from page start and finish; ERROR comes from onReceivedError.
     */
    STARTED, FINISHED, ERROR
}
