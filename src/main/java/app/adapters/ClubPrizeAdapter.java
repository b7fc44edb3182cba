/*
 * Shows club prizes and drives the prize request. Each bound row's button gets a
 * PrizeClickListener, which checks login and the points balance before opening a dialog;
 * confirming that dialog calls requestPrize through ConfirmDialogListener. requestPrize posts the
 * prize id and session password and turns the server's text reply into a toast or a dialog. The
 * context must be an Activity, since the dialogs and the post task cast it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;

import app.ui.ChoiceListener;
import app.ui.HttpPostTask;
import app.ui.MessageDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import java.util.List;

public class ClubPrizeAdapter extends RecyclerView.Adapter<ClubPrizeAdapter.ClubViewHolder>{
    private List<ClubItem> items;
    private LayoutInflater inflater;
    /**
     * Package-private so PrizeClickListener can show its dialogs and the login dialog on it.
     */
    Context context;
    /**
     * The user's points balance, compared against each prize's points; left at 0, any prize above
     * 0 points gets the shortfall warning.
     */
    public Integer points=0;

    public ClubPrizeAdapter(Context context, List<ClubItem> items)
    {
        // With a null context nothing is stored, so items stays null and getItemCount reports 0.
        if (context!=null)
        {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
        }
    }

    @Override
    public ClubPrizeAdapter.ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_customerclub,parent,false);
        return new ClubPrizeAdapter.ClubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClubPrizeAdapter.ClubViewHolder holder, int position) {
        ClubItem item=items.get(position);
        holder.titleView.setText(item.getTitle()+"\n"+item.getPoints()+" امتیاز ");
        String imgPath=item.getImage();
        // Paths longer than five characters load from the server's Opitures folder: "ab.jpg" (6)
        // loads, while "a.jpg" (5) falls back to the launcher icon.
        if (imgPath.length()>5)
        {
            Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+imgPath).into(holder.imageView);
        }
        else
        {
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_launcher));
        }
        // A new listener is attached on every bind, so a recycled holder's button refers to the
        // item it now shows.
        holder.prizeButton.setOnClickListener(new PrizeClickListener(this,item));
    }

    @Override
    public int getItemCount()
    {
        if (items==null) return 0;
        return items.size();
    }

    final void requestPrize(String id)
    {
        // floor(random × 9000000000) + 1000000000 gives a ten-digit value from 1000000000 to
        // 9999999999, sent as n in the URL.
        long num = (long)Math.floor(Math.random() * 9000000000L) + 1000000000L;
        // Builds the URL-encoded form body, such as bashgah_prizes_id=12&p=..., with the id taken
        // from the confirmed ClubItem.
        String posdata=new Uri.Builder()
                .appendQueryParameter("bashgah_prizes_id",id)
                .appendQueryParameter("p",UserSession.password)
                .build()
                .getEncodedQuery();

        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String answer) {
                // "errordade" gets a connection toast and "ok" a success dialog. A reply
                // containing "@@" is shown as a toast with the markers removed, so "@@No stock@@"
                // becomes "No stock". Any other reply shows nothing.
                if (answer.equals("errordade")) {
                    ToastHelper.showToast(context, "اتصال اینترنت را بررسی کنید");
                }
                else if (answer .equals("ok")) {
                    final MessageDialog dialog = new MessageDialog((Activity) context,"","درخواست شما ثبت شد و پس از بررسی اطلاع رسانی میشود");
                    dialog.setType(MessageDialog.COLOR_SUCCESS);
                    dialog.setListener(new ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            if (choice==1) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
                else if (answer.contains("@@")) {
                    ToastHelper.showToast(context, answer.replaceAll("@@", ""));
                }
            }
        },false,(Activity) context,"",posdata).execute(context.getString(R.string.url)+"/bashgah.php?n="+num+"&uid="+ UserSession.uid+
                "&what=reqPrize");
    }

    class ClubViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        ImageView imageView;
        Button prizeButton;
        public ClubViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView=itemView.findViewById(R.id.tv_item_customerclub);
            imageView=itemView.findViewById(R.id.img_item_customerclub);
            prizeButton=itemView.findViewById(R.id.bt_item_customerclub_reqprize);
        }
        @Override
        public void onClick(View v) {
            final ClubItem selected=items.get(getAdapterPosition());
            // Uses the same five-character threshold as images: a shorter message, including an
            // empty one, makes a row tap do nothing.
            if (selected.getMessage().length()>5)
            {
                final MessageDialog dialog = new MessageDialog((Activity) context,"",selected.getMessage());
                dialog.setType(MessageDialog.COLOR_ERROR);
                dialog.setListener(new ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice==1) { dialog.dismiss();}
                    }
                });
                dialog.show();
            }
        }
    }
}
