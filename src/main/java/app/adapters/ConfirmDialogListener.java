/*
 * Confirm-dialog callback for a prize request: choice 1 closes the dialog and calls requestPrize
 * on the listener's adapter with the item's id, choice 2 only closes it, and any other choice is
 * ignored.
 */
package app.adapters;

import app.ui.ChoiceListener;
import app.ui.MessageDialog;

class ConfirmDialogListener implements ChoiceListener{

        final PrizeClickListener listener;
        final MessageDialog dialog;

        ConfirmDialogListener(PrizeClickListener listener,MessageDialog dialog)
        {
            this.listener=listener;
            this.dialog=dialog;
        }

        // 1: confirmed, 2: cancelled
        @Override
        public void onChoice(int choice) {
            if (choice==1)
            {
                dialog.dismiss();
                listener.adapter.requestPrize(listener.item.getId());
            }
            if (choice==2)
            {
                dialog.dismiss();
            }
        }
    }
