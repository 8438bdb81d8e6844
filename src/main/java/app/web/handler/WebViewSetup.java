package app.web.handler;

import base.web.BridgeWebView;

/** Marks the app's web views, so pages can tell they run inside the app. */
public class WebViewSetup {
    public static final String USER_AGENT_MARK = " iCloser/Android";

    public static void configure(BridgeWebView view) {
        String agent = view.getSettings().getUserAgentString();
        // Checked first so that repeated calls add the mark only once.
        if (agent == null || !agent.endsWith(USER_AGENT_MARK)) {
            view.getSettings().setUserAgentString((agent == null ? "" : agent) + USER_AGENT_MARK);
        }
    }
}
