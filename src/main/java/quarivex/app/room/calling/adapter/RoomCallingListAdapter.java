/*
 * Shows a list of RoomStatus entries as cards, each with room name, count, battery level and an
 * elapsed-time counter measured from the entry's stored time. Entries with status 1 get red
 * colours and a blinking border; every other status gets green colours and a hidden border.
 * ChangeDataSource swaps the backing list and rebinds every row. Binding a row whose stored time
 * is in the past also plays a repeated beep through SoundUtility when sound is enabled in
 * MyPreference. Card clicks go to the listener given to the constructor, along with the row's
 * adapter position.
 */
package quarivex.app.room.calling.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import quarivex.app.room.calling.R;
import quarivex.app.room.calling.common.MyPreference;
import quarivex.app.room.calling.common.SoundUtility;
import quarivex.app.room.calling.interfaces.RecyclerViewClickListener;
import quarivex.app.room.calling.module.RoomStatus;
import quarivex.app.utils.DateUtil;

public class RoomCallingListAdapter extends RecyclerView.Adapter<RoomCallingListAdapter.ItemViewHolder> implements RecyclerViewClickListener {

    /**
     * Holds the caller's list reference, not a copy, so changes the caller makes appear after the
     * next notify.
     */
    private List<RoomStatus> itemList = new ArrayList<>();
    /**
     * Receives every card click; this adapter's own recycleViewListClicked does nothing.
     */
    private RecyclerViewClickListener listener;
    /**
     * Must be an Activity, because onBindViewHolder casts it to call runOnUiThread.
     */
    private Context context;

    public RoomCallingListAdapter(Context context, List<RoomStatus> input, RecyclerViewClickListener listener) {
        this.itemList = input;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replacing the list rebinds every visible row, so the counter and sound logic in
     * onBindViewHolder run again for each one.
     */
    public void ChangeDataSource(List<RoomStatus> input) {
        try {
            this.itemList = input;
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void recycleViewListClicked(View v, int position) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Keeps only the seconds part of the duration: 125000 ms gives 125 % 60 = 5.
     */
    public long getSecond(long milliSecond) {
        return (milliSecond / (1000)) % 60;
    }

    /**
     * @param context the Context
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    public static float dpFromPx(final Context context, final float px) {
        // For example, 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardRoom;
        RelativeLayout rl_boarder;
        RelativeLayout rl_battery;
        TextView lbl_room_no;
        TextView lbl_current_count_vale;
        TextView lbl_total_count_vale;
        TextView lbl_battery_vale;
        TextView lbl_counter;

        ItemViewHolder(View itemView) {
            super(itemView);

            lbl_room_no = itemView.findViewById(R.id.lbl_room_no);
            lbl_counter = itemView.findViewById(R.id.lbl_counter);
            lbl_total_count_vale = itemView.findViewById(R.id.lbl_total_count_vale);
            lbl_current_count_vale = itemView.findViewById(R.id.lbl_current_count_vale);
            lbl_battery_vale = itemView.findViewById(R.id.lbl_battery_vale);
            cardRoom = itemView.findViewById(R.id.cardRoom);
            rl_boarder = itemView.findViewById(R.id.rl_boarder);
            rl_battery = itemView.findViewById(R.id.rl_battery);
            cardRoom.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position in the current data rather than the
            // position captured at bind time.
            listener.recycleViewListClicked(view, this.getAdapterPosition());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_room_calling_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Hours wrap at 24: 3725000 ms gives 01:02:05, and 25 hours gives 01:00:00.
     */
    private String getSecondToTime(long milliSecond) {
        long second = (milliSecond / (1000)) % 60;
        long min = (milliSecond / (1000 * 60)) % 60;
        long hour = (milliSecond / (1000 * 60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", hour, min, second);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        try {

            // An empty name or count is shown as "0".
            holder.lbl_room_no.setText(itemList.get(position).getRoomName().isEmpty() ? "0" : itemList.get(position).getRoomName());
            holder.lbl_total_count_vale.setText(itemList.get(position).getCount().isEmpty() ? "0" : itemList.get(position).getCount());

            // A battery value of 0 hides the battery box; any other value is shown as a
            // percentage, for example 45 as "45%".
            if (itemList.get(position).getBatteryPer() == 0) {
                holder.rl_battery.setVisibility(View.GONE);
            } else if (itemList.get(position).getBatteryPer() != 0) {
                holder.rl_battery.setVisibility(View.VISIBLE);
                holder.lbl_battery_vale.setText(itemList.get(position).getBatteryPer() == 0 ? "0%" : itemList.get(position).getBatteryPer() + "%");
            }

            // The room id is stored on the card so that a click handler can read it from the
            // clicked view.
            holder.cardRoom.setTag(itemList.get(position).getRoomId());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Elapsed time is now minus the stored time, both parsed in the database
                    // format. For example, 10:05:30 minus 10:00:00 gives 330000 ms, shown as
                    // "00:05:30". An empty, equal or future time shows zero.
                    if (!itemList.get(position).getCurrentDateTime().isEmpty()) {
                        Date date1 = DateUtil.getStringToDateTimeDatabase(DateUtil.getCurrentDateTimeForDatabase());
                        Date date2 = DateUtil.getStringToDateTimeDatabase(itemList.get(position).getCurrentDateTime());
                        long diff = date1.getTime() - date2.getTime();
                        if (diff > 0) {
                            holder.lbl_counter.setText(getSecondToTime(diff));

                            //play sound
                            MyPreference preference = new MyPreference(context);
                            if (preference.getSoundOnOff()) {
                                SoundUtility soundUtility = new SoundUtility(context);
                                soundUtility.playRepeatSoundWithCount(preference.getSoundPlayCount());
                            }
                        } else {
                            holder.lbl_counter.setText("00:00:00");
                        }
                    } else {
                        holder.lbl_counter.setText("00:00:00");
                    }
                }
            });

            // The border takes the card's measured height plus 7, with margins of 7 on each side.
            // These raw ints are pixels because they go straight into layout params.
            ViewGroup.LayoutParams params = holder.rl_boarder.getLayoutParams();
            params.height = getHeightOfView(holder.cardRoom) + 7;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setMargins(holder.rl_boarder, 7, 7, 7, 7);
            holder.rl_boarder.setLayoutParams(params);

            // Both branches set every colour and the border state because holders are recycled.
            // Without the else branch, a reused red row would keep its red colours and blinking
            // border.
            Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
            if (itemList.get(position).getStatus() == 1) {

                holder.lbl_room_no.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
                holder.lbl_counter.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedDark));
                holder.lbl_counter.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                holder.rl_boarder.setVisibility(View.VISIBLE);
                holder.rl_boarder.startAnimation(blinkAnimation);
            } else {
                holder.lbl_room_no.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenDarkest));
                holder.lbl_counter.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenLight));
                holder.lbl_counter.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));

                holder.rl_boarder.clearAnimation();
                holder.rl_boarder.setVisibility(View.GONE);
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                }
            }
        } catch (Exception ex) {
            // Any failure while binding is only printed, so the row keeps whatever was set before
            // the exception.
            ex.printStackTrace();
        }
    }

    /**
     * Measures the view with the given values and returns its measured height, or 0 if measuring
     * throws.
     */
    private int getHeightOfView(View view) {
        int height = 0;
        try {
            int deviceWidth = ViewGroup.LayoutParams.MATCH_PARENT;

            int deviceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.measure(deviceWidth, deviceHeight);
            height = view.getMeasuredHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
            height = 0;
        }
        return height;
    }

    private void setMargins(View v, int left, int top, int right, int bottom) {
        // When the params do not support margins, the view is left unchanged; requestLayout
        // applies the new margins.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
