package app.ui;

/**
 * Receives the reply of an HttpGetTask or HttpPostTask, the chosen label from ReplacementDialog or
 * the typed text from OrderNoteDialog.
 */
public interface TextSubmitListener {
    void onSubmit(String text);
}
