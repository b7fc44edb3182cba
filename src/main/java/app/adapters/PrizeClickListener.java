/*
 * Handles a tap on a prize button. A user with uid "0" gets the login dialog. Other users get a
 * warning when the adapter's points are below the prize's, or a yes/no confirm dialog that hands
 * off to ConfirmDialogListener.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;

import app.ui.ChoiceListener;
import app.ui.MessageDialog;
import app.ui.UserSession;
import app.util.AppUtils;

class PrizeClickListener implements View.OnClickListener{
        final ClubPrizeAdapter adapter;
        final ClubItem item;

        PrizeClickListener(ClubPrizeAdapter adapter,ClubItem item)
        {
            this.adapter=adapter;
            this.item=item;
        }

        @Override
        public void onClick(View v) {
            if (UserSession.uid.equals("0"))
            {
                AppUtils.showLoginDialog(adapter.context);
            }
            else
            {
                final MessageDialog dialog;
                ChoiceListener listener;
                // The prize points are parsed from the item's string. With 50 points and a prize
                // of "120", 50 < 120 shows the shortfall warning, while equal values such as 120
                // and "120" reach the confirm dialog.
                if (adapter.points<Integer.valueOf(item.getPoints()))
                {
                    dialog = new MessageDialog((Activity) adapter.context,"","امتیاز شما کمتر از حد نصاب برای دریافت این جایزه میباشد");
                    dialog.setType(MessageDialog.COLOR_WARNING);
                    listener=new ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            // This warning has only one exit: choice 1 closes it.
                            if (choice==1) {
                                dialog.dismiss();}
                            }

                    };
                }
                else
                {
                    dialog = new MessageDialog((Activity) adapter.context,"","آیا برای دریافت جایزه "+item.getTitle()+
                            " با کسر "+item.getPoints()+" امتیاز مطمئن هستید ؟");
                    dialog.setType(MessageDialog.COLOR_WARNING);
                    dialog.setOkText("بله");
                    dialog.setCancelText("خیر");
                    listener = new ConfirmDialogListener(PrizeClickListener.this,dialog);

                }
                dialog.setListener(listener);
                dialog.show();
            }
        }


    }
