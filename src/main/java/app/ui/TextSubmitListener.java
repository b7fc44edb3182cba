package app.ui;

/**
 * Receives the chosen label from ReplacementDialog or the typed text from CommentDialog2.
 */
public interface TextSubmitListener {
    void onSubmit(String text);
}
