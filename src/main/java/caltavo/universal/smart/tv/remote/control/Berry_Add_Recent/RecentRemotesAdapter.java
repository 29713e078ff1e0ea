/*
 * Displays stored remotes in a RecyclerView, each row showing its name, the picture for its icon
 * index and an IR or Wi-Fi badge. Tapping a row goes through the interstitial, and the remote
 * opens only in the ad callback. Tapping the delete icon opens a confirmation dialog. Confirming
 * deletes the entity in the background, removes it from the shared list and tells the host
 * activity when the list has become empty. The host activity must implement EmptyListListener.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Add_Recent;

import app.ads.InterstitialAdManager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.remote.AppPrefs;

import app.settings.RemotesFragment;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

import host.HostActivity;

import java.util.List;

import database.AppDatabase;
import database.RemoteEntity;

public class RecentRemotesAdapter extends RecyclerView.Adapter<RecentRemotesAdapter.RemoteViewHolder> {
    private final HostActivity context;
    private final List<RemoteEntity> remotes;
    private final EmptyListListener listener;

    public RecentRemotesAdapter(HostActivity context, List<RemoteEntity> remotes) {
        this.context = context;
        // The cast throws ClassCastException at construction if the HostActivity does not
        // implement EmptyListListener.
        listener = (EmptyListListener) this.context;
        // The caller's list is held by reference, so deletions here also change the caller's list.
        this.remotes = remotes;
    }

    @Override
    public RemoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recent_remotes_list, parent, false);
        return new RemoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RemoteViewHolder holder, int position) {
        RemoteEntity r = remotes.get(position);
        holder.nameText.setText(r.getRemoteName());
        // Index 1, 2 and 3 each have their own drawable, and every other value falls back to the
        // first one.
        if (r.getIconIndex() == 1) {
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_first));
        } else if (r.getIconIndex() == 2) {
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_seconf));
        } else if (r.getIconIndex() == 3) {
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_third));
        } else {
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_first));
        }
        // The literal text "null" in any case gets the Wi-Fi badge. Otherwise only "IR" gets the
        // IR badge, and any other value, such as "WIFI", gets the Wi-Fi badge.
        if (!r.getType().equalsIgnoreCase("null")) {
            Log.d("ValNUll", r.getType());
            if (r.getType().equalsIgnoreCase("IR")) {
                holder.smartIcon.setImageResource(R.drawable.ic_recent_ir);
            } else {
                holder.smartIcon.setImageResource(R.drawable.ic_recent_wifi);
            }
        } else {
            holder.smartIcon.setImageResource(R.drawable.ic_recent_wifi);
        }
    }

    @Override
    public int getItemCount() {
        return remotes.size();
    }

    // Wi-Fi remotes open the shared remote screen, others the activity stored with the remote.
    private void openRemote(int pos) {
        RemoteEntity r = remotes.get(pos);
        String brandName = r.getBrandName();
        if (r.getType().equalsIgnoreCase("WIFI")) {
            // This static flag is set to true before the shared remote screen is started.
            RemotesFragment.initialized = true;
            Intent i = new Intent(context, Berry_RemoteActivity.class);
            context.startActivity(i);
        } else {
            try {
                // Only brand_name is passed on. A failure to find or start the stored activity is
                // printed and does not crash the list.
                context.startActivity(new Intent(context, Class.forName(r.getActivityName())).putExtra("brand_name", brandName));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only removes the row from the database, on a background thread. The in-memory list is
     * changed by the dialog without waiting for this task.
     */
    private void deleteRemote(RemoteEntity remote) {
        class DeleteRemoteTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabase.getInstance(context).getDatabase().remoteDao().delete(remote);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }
        new DeleteRemoteTask().execute();

    }

    /**
     * pos is the adapter position at the moment the delete icon was tapped.
     */
    private void showDeleteDialog(int pos) {
        Dialog dialog = new Dialog(context, R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_remote_sheet);
        // Makes the dialog span the full width, with its height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button deleteButton = dialog.findViewById(R.id.remove);
        Button cancelButton = dialog.findViewById(R.id.cancel_delete);
        ImageView closeIcon = dialog.findViewById(R.id.cancel_txt_id);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The entity is fetched before the list entry is removed. The listener fires
                    // before notifyItemRemoved, once removing the last row leaves size 0. A
                    // position of -1 (RecyclerView.NO_POSITION) throws, the exception is caught,
                    // and the dialog still closes.
                    deleteRemote(remotes.get(pos));
                    remotes.remove(pos);
                    if (remotes.size() <= 0) {
                        if (listener != null) listener.onListEmpty();
                    }
                    notifyItemRemoved(pos);
                } catch (Exception e) {
                }

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Implemented by the host activity, which is told when the last remote has been deleted.
     */
    public interface EmptyListListener {
        void onListEmpty();
    }

    /**
     * Inflated views and click listeners are set up once per holder. Positions are read at click
     * time through getAdapterPosition, so they reflect earlier removals.
     */
    class RemoteViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView smartIcon, delete_icon, typeIcon;

        public RemoteViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.ir_tv_name);
            delete_icon = itemView.findViewById(R.id.delete_ir);
            typeIcon = itemView.findViewById(R.id.iv_recent_added);
            smartIcon = itemView.findViewById(R.id.iv_ir_smart);
            delete_icon.setOnClickListener(this::onDeleteClicked);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onDeleteClicked(View v) {
            showDeleteDialog(getAdapterPosition());
        }

        private void openAfterAd(boolean adShown) {
            // Resets the action counter to 0 when an ad was shown, the same way the save screen
            // does.
            if (adShown) AppPrefs.getInstance(context).setUserActionCounter(0);
            openRemote(getAdapterPosition());
        }

        private void onItemClicked(View v) {

            InterstitialAdManager.getInstance().showInterstitial(context, this::openAfterAd);
        }
    }
}
