/*
 * Shows a floor plan image fetched from the plan's URL, overlays a range marker for the plan's
 * beacons, and reacts to the pan and zoom gestures reported by the FloorPlanLayout it registers
 * itself with. The plan and an optional beacon arrive as Parcelable arguments built by newInstance
 * and read back in onCreateView; buildInitialLayout then finds the views and starts the image
 * load. Once the bitmap arrives, resizeMapLayout sizes the image and overlay to the bitmap's
 * pixels, converts ranges from plan units to pixels using the plan width, and, when a beacon was
 * given, centres the view on it. Gesture callbacks rescale the cursor's range circle and show a
 * hint with an accept button after a press that leaves the view where it was.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * This {@link Fragment} subclass displays the page containing the Floor Plan.<br/>
 * It draws the Floor Plan inside {@link #floorPlanLayout} and allow the user to move and zoom the view.<br/>
 * The view capture the touch gestures of the user and send events to the {@link FloorPlanLayout}.<br/>
 * The ImageView show the image loaded from the url and draw it as a {@link android.graphics.Bitmap}.<br/>
 * Beacons are overlaid in a {@link FrameLayout} as {@link #floorPlanBeaconLayout}.<br/>
 * {@link CursorView}s mark the range of each beacon at its xy location.<br/>
 * {@link #acceptButton} shows up together with the hint when the user taps without moving the view.<br/>
 */
public class FloorPlanFragment extends Fragment implements FloorGestureListener {
    // Range used when no beacon is given
    private static final int FLOOR_PLAN_DEFAULT_RANGE = 5;

    /**
     * Read from the arguments; when null, buildInitialLayout shows the no-map layout and returns
     * early, so the view fields below stay null.
     */
    FloorPlan floorPlan;
    /**
     * Optional beacon; when present its range sizes the cursor circle, it gets no overlay marker
     * of its own, and the view opens centred on it.
     */
    DashboardBeacon floorPlanBeacon;

    ProgressBar progressBar;
    ImageView floorImageView;
    CursorView cursorView;
    FrameLayout floorPlanBeaconLayout;
    FloorPlanLayout floorPlanLayout;
    Button acceptButton;

    /**
     * Radius of the cursor circle in image pixels; 0 until the bitmap is measured, because
     * calculateBoundaryPixel returns 0 while imageWidth is 0.
     */
    float boundaryPixelSize = 0;
    /**
     * Last zoom factor reported by FloorPlanLayout; buildInitialLayout starts it at 1.
     */
    float scale = 0;
    /**
     * Bitmap size in pixels, set in resizeMapLayout; a width of 0 means the image has not loaded
     * yet.
     */
    int imageWidth = 0;
    int imageHeight = 0;

    /**
     * Holds the values passed to touched so stopping can compare them with its own; -1 before the
     * first touch.
     */
    float touchedX = -1;
    float touchedY = -1;

    /**
     * Set once the hint is shown and never cleared here, so the hint fades in at most once per
     * fragment instance, even after the accept button fades it out.
     */
    boolean hintShown = false;

    public FloorPlanFragment() {
    }

    /**
     * The keys must match those read in onCreateView; the fragment handles a null plan and a null
     * beacon.
     */
    public static FloorPlanFragment newInstance(FloorPlan plan, DashboardBeacon floorPlanBeacon) {
        FloorPlanFragment myFragment = new FloorPlanFragment();

        Bundle args = new Bundle();
        args.putParcelable("floor_plan", plan);
        args.putParcelable("floor_plan_beacon", floorPlanBeacon);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            floorPlan = bundle.getParcelable("floor_plan");
            floorPlanBeacon = bundle.getParcelable("floor_plan_beacon");
        }

        View mView = inflater.inflate(R.layout.fragment_floor_plan, container, false);

        buildInitialLayout(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null only when no view was created; otherwise the view from onCreateView goes
        // through buildInitialLayout again.
        if (getView() != null) {
            buildInitialLayout(getView());
        }
    }

    /**
     * Must run after floorPlan is read, since a null plan takes the early exit that swaps in the
     * no-map layout. The map layout stays as the layout file sets it until the bitmap arrives,
     * with the progress bar showing meanwhile.
     */
    private void buildInitialLayout(View mView) {
        final RelativeLayout mapLayout = (RelativeLayout) mView.findViewById(R.id.map_layout);
        RelativeLayout noMapLayout = (RelativeLayout) mView.findViewById(R.id.no_map_layout);
        if (floorPlan == null) {
            mapLayout.setVisibility(View.GONE);
            noMapLayout.setVisibility(View.VISIBLE);

            return;
        } else {
            noMapLayout.setVisibility(View.GONE);
        }

        cursorView = (CursorView) mView.findViewById(R.id.map_cursor);
        // Sets scale to 1 and sizes the cursor circle; boundaryPixelSize is still 0 on first run,
        // so resizeMapLayout calls this again once the radius is known.
        zooming(1f);

        floorPlanLayout = (FloorPlanLayout) mView.findViewById(R.id.zoomable_layout);
        floorPlanLayout.setFloorGestureListener(this);
        floorPlanBeaconLayout = (FrameLayout) floorPlanLayout.findViewById(R.id.zoomable_image_layout);

        progressBar = (ProgressBar) mView.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        // Load and Resize the image
        floorImageView = (ImageView) floorPlanLayout.findViewById(R.id.zoomable_image);

        acceptButton = (Button) mView.findViewById(R.id.accept_button);

        // An empty or missing URL leaves the progress bar showing.
        if (floorPlan.fileUrl == null || floorPlan.fileUrl.length() == 0) {
            Toast.makeText(getContext(), R.string.FloorPlan_image_null, Toast.LENGTH_LONG).show();
            return;
        }

        // The URL is loaded into the image view first; only on success is the same URL fetched
        // again through Picasso as a Bitmap, whose pixel size then drives the layout.
        AppUtil.loadImage(getContext(), floorImageView, floorPlan.fileUrl, 0, new Callback() {
            @Override
            public void onSuccess() {
                Picasso.with(getContext()).load(floorPlan.fileUrl).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The map becomes visible here, in the same step that sizes it to the
                        // bitmap.
                        mapLayout.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);

                        resizeMapLayout(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Remove the progressBar
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getContext(), R.string.FloorPlan_image_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }

            @Override
            public void onError() {
                // Remove the progressBar
                progressBar.setVisibility(View.GONE);

                Toast.makeText(getContext(), R.string.FloorPlan_image_failed, Toast.LENGTH_LONG).show();
            }
        });

        // Hides the accept button until a tap shows the hint.
        enableAcceptButton(false);
    }

    /**
     * Image pixels are used directly as the view size, so the image and the beacon overlay share
     * one coordinate space.
     */
    private void resizeMapLayout(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // The range is cut to an int, or 5 plan units without a beacon; e.g. a plan 50 units wide
        // in a 1000 px bitmap gives 50 / 1000 = 0.05 units per pixel, so range 5 becomes 100 px.
        if (floorPlanBeacon == null) setBoundaryPixelSize(calculateBoundaryPixel(FLOOR_PLAN_DEFAULT_RANGE));
        else setBoundaryPixelSize(calculateBoundaryPixel((int) floorPlanBeacon.getRange()));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.CENTER;
        floorImageView.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams1.gravity = Gravity.CENTER;
        floorPlanBeaconLayout.setLayoutParams(layoutParams1);

        // imageWidth must already be set, since each marker's radius comes from
        // calculateBoundaryPixel.
        addBeaconsToFloorPlan(floorPlanBeacon, floorPlan, imageWidth, imageHeight);

        // Applies scale 1 again now that boundaryPixelSize holds the real radius.
        zooming(1f);

        if (floorPlanBeacon != null) {
            // Waits for a layout pass so the resized views have their new sizes before
            // FloorPlanLayout reads its child's dimensions while bounding the translation.
            floorImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    float centerX = getBeaconXPosition(imageWidth, floorPlanBeacon.getLocationX());
                    float centerY = getBeaconYPosition(imageHeight, floorPlanBeacon.getLocationY());
                    // Integer division before the float conversion: a 1001 px wide image gives
                    // 500.
                    float scaleCenterX = imageWidth / 2;
                    float scaleCenterY = imageHeight / 2;

                    // Translation becomes image centre minus beacon point, which moves the beacon
                    // to where the centre was; e.g. a beacon at 0.25 of a 1000 px image gives dx =
                    // 500 - 250 = 250.
                    floorPlanLayout.setInitialLocation(centerX, centerY, scaleCenterX, scaleCenterY);
                    floorPlanLayout.applyScaleAndTranslation();

                    // Removes this listener after its first run so later layout passes do not
                    // reset the user's panning.
                    floorPlanLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private void addBeaconsToFloorPlan(DashboardBeacon currentBeacon, FloorPlan floorPlan, int viewWidth, int viewHeight) {
        // floorPlan.beacons must not be null; an empty list adds nothing.
        if (floorPlan == null || floorPlan.beacons.size() == 0) return;

        for (DashboardBeacon beacon : floorPlan.beacons) {
            // The given beacon is matched by id and skipped, since the cursor already marks its
            // range.
            if (currentBeacon != null && beacon.getBeaconId() == currentBeacon.getBeaconId()) continue;

            addBeaconToFloorPlan(beacon, viewWidth, viewHeight);
        }
    }

    private void addBeaconToFloorPlan(DashboardBeacon beacon, int viewWidth, int viewHeight) {
        if (beacon == null) return;

        // This local shadows the field, so each marker uses its own beacon's range, cut to an int.
        float boundaryPixelSize = calculateBoundaryPixel((int) beacon.getRange());

        float radius = boundaryPixelSize;
        // The cast applies to radius before doubling: 12.7 px gives 12 * 2 = 24.
        int diameter = (int) radius * 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(diameter, diameter);
        CursorView rangeView = new CursorView(getContext());
        rangeView.hideCircle();
        rangeView.scaleRangeView(1f, boundaryPixelSize);
        rangeView.setLayoutParams(params);
        floorPlanBeaconLayout.addView(rangeView);

        // Locations are fractions of the image size, so 0.5 on an 800 px image gives 400;
        // subtracting the radius turns that centre into the top-left translation of the square
        // marker.
        float rangeCenterX = getBeaconXPosition(viewWidth, beacon.getLocationX());
        float rangeCenterY = getBeaconYPosition(viewHeight, beacon.getLocationY());
        rangeCenterX -= radius;
        rangeCenterY -= radius;

        rangeView.setTranslationX(rangeCenterX);
        rangeView.setTranslationY(rangeCenterY);
    }

    public float calculateBoundaryPixel(int boundary) {
        // Returning 0 before the bitmap is measured avoids dividing by a zero image width.
        if (floorPlan == null || imageWidth == 0) return 0;

        // Plan units per image pixel; dividing a range in plan units by it gives pixels.
        float unitMeasure = (float) floorPlan.width / imageWidth;

        return boundary / unitMeasure;
    }

    public void setBoundaryPixelSize(float boundaryPixelSize) {
        this.boundaryPixelSize = boundaryPixelSize;
    }

    public float getScale() {
        return scale;
    }

    public int getFloodPlanId() {
        // Returns 0 when no plan was given.
        return floorPlan != null ? floorPlan.floorPlanId : 0;
    }

    public float getLocationX() {
        // Normalised position from FloorPlanLayout, or -1 when out of bounds; 0 before the layout
        // is found.
        return floorPlanLayout != null ? floorPlanLayout.getLocationX() : 0;
    }

    public float getLocationY() {
        return floorPlanLayout != null ? floorPlanLayout.getLocationY() : 0;
    }

    /**
     * Callback to capture gesture of the user
     */

    @Override
    public void touched(float x, float y) {
        // Hides the circle while a gesture is under way; stopping shows it again.
        if (cursorView != null) cursorView.hideRangeCircle();

        touchedX = x;
        touchedY = y;
    }

    @Override
    public void moving(float x, float y) {

    }

    @Override
    public void zooming(float scale) {
        this.scale = scale;

        // Hands the new zoom and the pixel radius to the cursor.
        if (cursorView != null) cursorView.scaleRangeView(this.scale, boundaryPixelSize);
    }

    @Override
    public void stopping(float x, float y) {
        if (cursorView != null) cursorView.showRangeCircle();

        // touched received the translation before the press and stopping the one after release, so
        // equal values mean the press moved nothing; exact float equality, so any drag fails it.
        if (touchedX == x && touchedY == y) {
            animateHint(true);
        }
    }

    /**
     * Fading out does not reset hintShown, so later taps do not bring the hint back.
     */
    public void animateHint(boolean show) {
        if (getView() != null) {
            if (show) {
                if (!hintShown) {
                    getView().findViewById(R.id.hint_overlay_layout).animate().alpha(1).setDuration(100).start();
                    enableAcceptButton(true);

                    hintShown = true;
                }
            } else {
                getView().findViewById(R.id.hint_overlay_layout).animate().alpha(0).setDuration(100).start();
            }
        }
    }

    /**
     * acceptButton is set only after the null-plan check in buildInitialLayout, so this needs a
     * plan. Clicking fades the hint and hides the button again; a new listener is attached each
     * time it is enabled.
     */
    public void enableAcceptButton(boolean enable) {
        if (enable) {
            acceptButton.setClickable(true);

            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateHint(false);

                    enableAcceptButton(false);
                }
            });
        } else {
            acceptButton.setClickable(false);

            acceptButton.setVisibility(View.GONE);
            acceptButton.setOnClickListener(null);
        }
    }

    /**
     * locationX is a fraction of the width: 0.25 on 1000 px gives 250.
     */
    private float getBeaconXPosition(int width, float locationX) {
        return width * locationX;
    }

    private float getBeaconYPosition(int height, float locationY) {
        return height * locationY;
    }
}
