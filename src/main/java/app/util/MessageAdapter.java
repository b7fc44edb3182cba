/*
 * Binds each InboxMessage to a row showing its title, text and date. When the image url is long
 * enough, the row also shows an image loaded with Glide. The delete button is shown only for
 * deletable messages and asks for confirmation first. On yes it calls the server's getDelMsg
 * script with a random number, the user id and the message id. Whatever the reply text, the
 * message object is then removed from the shared list. addItems appends further messages to that
 * same list and refreshes the rows.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.InboxMessage;
import app.ui.ChoiceListener;
import app.ui.HttpGetTask;
import app.ui.MessageDialog;
import app.ui.TextSubmitListener;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;

import java.util.List;

/**
 * Lists InboxMessage messages with an optional image and a delete button that removes the message on
 * the server and then from this list.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private LayoutInflater inflater;
    private List<InboxMessage> items;
    private Context context;
    private Typeface typeface;

    /**
     * With a null context every field stays null. A non-null context must be an Activity, because
     * it is cast for the typeface.
     */
    public MessageAdapter(Context context, List<InboxMessage> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            this.typeface = AppUtils.getAppTypeface((Activity) context);
        }
    }

    /**
     * When there is no list yet, the given list is adopted as is. Later removals then change the
     * caller's list too; otherwise the new messages are appended.
     */
    public void addItems(List<InboxMessage> itemsToAdd) {
        if (items == null) {
            items = itemsToAdd;
        } else {
            items.addAll(itemsToAdd);
        }
        notifyDataSetChanged();
        notifyItemInserted(items.size());
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        // The delete callback removes the message itself; its bound position may have moved by then.
        final int messagePosition = position;
        final InboxMessage message = items.get(messagePosition);

        holder.titleView.setText(message.getTitle());
        holder.messageView.setText(message.getMessage());
        holder.dateView.setText(message.getDate());

        // "0" means the message can not be deleted
        if (message.getDeletable().equals("0")) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built fresh on each tap, with yes and no choices.
                final MessageDialog dialog = new MessageDialog((Activity) context, "", context.getString(R.string.are_you_sure_to_delete_message));
                dialog.setType(MessageDialog.COLOR_WARNING);
                dialog.setOkText(context.getString(R.string.yes));
                dialog.setCancelText(context.getString(R.string.no));
                dialog.setListener(new ChoiceListener() {
                    @Override
                    public void onChoice(int code) {
                        if (code == 1) {
                            dialog.dismiss();
                            // Yields a ten-digit number from 1000000000 to 9999999999. For
                            // example, a random value of 0.5 gives 4500000000 + 1000000000 =
                            // 5500000000, sent as n.
                            long randomNonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                            final long nonce = randomNonce;
                            new HttpGetTask(new TextSubmitListener() {
                                @Override
                                public void onSubmit(String result) {
                                    // Removes by object rather than index, so the right message
                                    // goes even if rows have shifted. This runs for any reply
                                    // text.
                                    items.remove(message);
                                    notifyDataSetChanged();
                                }
                            }, false, (Activity) context, "").execute(
                                    context.getString(R.string.url) + "/getDelMsg.php?n=" + nonce +
                                    "&uid=" + AppUtils.getUserId(context) + "&id=" + message.getId());
                        }
                        // Choice code 2 only closes the dialog; nothing is sent.
                        if (code == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });

        // An image url of three characters or fewer hides the icon. A longer one is loaded as
        // given, with no base url prefix. A null url would throw on length().
        if (message.getImageUrl().length() <= 3) {
            holder.notificationIcon.setVisibility(View.GONE);
        } else {
            holder.notificationIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(message.getImageUrl()).into(holder.notificationIcon);
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.msgbox_items, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView, messageView;
        ImageView deleteButton, notificationIcon;

        /**
         * The delete and image views keep their own styles; only the text views get the typeface.
         */
        public MessageHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_onvan);
            titleView.setTypeface(typeface);
            dateView = itemView.findViewById(R.id.tv_date);
            dateView.setTypeface(typeface);
            messageView = itemView.findViewById(R.id.tv_msg);
            messageView.setTypeface(typeface);
            deleteButton = itemView.findViewById(R.id.img_del);
            notificationIcon = itemView.findViewById(R.id.img_notification);
        }
    }
}
