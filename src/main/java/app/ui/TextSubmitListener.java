package app.ui;

/**
 * Receives the chosen label from ReplacementDialog or the typed text from OrderNoteDialog.
 */
public interface TextSubmitListener {
    void onSubmit(String text);
}
