package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.Workspace;

/**
 * Pager of the rooms free for a recommended time on the schedule confirmation screen: one card per
 * workspace with its image, title and capacity. The page position is the index into the list the
 * screen reads its selected workspace from.
 */
public class ScheduleConfirmationRoomListAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Workspace> workspaces;

    public ScheduleConfirmationRoomListAdapter(Context context, ArrayList<Workspace> workspaces) {
        this.context = context;
        // A null list shows no pages.
        this.workspaces = workspaces != null ? workspaces : new ArrayList<Workspace>();
    }

    @Override
    public int getCount() {
        return workspaces.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Workspace workspace = workspaces.get(position);
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_schedule_confirmation_room, container, false);

        TextView titleTextView = itemView.findViewById(R.id.titleTextView);
        TextView numTextView = itemView.findViewById(R.id.numTextView);
        ImageView workspaceImageView = itemView.findViewById(R.id.workspaceImageView);

        titleTextView.setText(workspace.title);
        numTextView.setText(String.valueOf(workspace.capacity));

        // Only http or https URLs are loaded; the literal "null" text counts as no image.
        String image = workspace.imgLarge;
        if (image != null && !image.isEmpty() && !"null".equals(image)
                && (image.startsWith("http://") || image.startsWith("https://"))) {
            PrilatiaApplication.instance(context).getImageLoader().loadCenterCrop(image, workspaceImageView, -1, -1);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
