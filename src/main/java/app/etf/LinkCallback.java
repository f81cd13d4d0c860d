package app.etf;

/** Receives the page address that LinkRouter.handleLink resolves for a link on the active menu. */
public interface LinkCallback {
    void onLinkResolved(String url);
}
