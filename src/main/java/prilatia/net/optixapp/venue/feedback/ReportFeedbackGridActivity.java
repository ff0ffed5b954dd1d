/*
 * Shows the issue categories from Issue.ALL_ISSUES as a three-column grid and starts the report
 * flow for the one tapped. Each cell's click passes its adapter position, which is also its
 * ALL_ISSUES index, to OptixNavUtils.ReportIssue.specifyReportedIssue with
 * REQUEST_CODE_REPORT_ISSUE. When that screen returns RESULT_OK, onActivityResult closes this grid
 * too. A help link below the grid opens a report-issue FAQ page.
 */
package prilatia.net.optixapp.venue.feedback;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;

public class ReportFeedbackGridActivity extends GenericActivity {
  /**
   * Request code matched in onActivityResult to recognise the result of the report screen.
   */
  static final int REQUEST_CODE_REPORT_ISSUE = 2;

  /**
   * Shared by the layout manager and the spacing decorator; they must agree, since the decorator
   * chooses edges from position modulo this value.
   */
  static final int NUMBER_OF_COLUMNS = 3;

  static final long ZENDESK_FAQ_ARTICLE_NUMBER = 115010087767L;

  private RecyclerView recyclerView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_feedback_grid);

    setupDefaultToolbar("Report an issue");

    recyclerView = (RecyclerView) findViewById(R.id.gridView);

    setupRecycler();

    findViewById(R.id.helpTextView).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        openFAQ();
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful report closes the grid as well, so the user returns past it; cancelled or
    // unrelated results go to the superclass.
    if (REQUEST_CODE_REPORT_ISSUE == requestCode && resultCode == RESULT_OK) {
      finish();
    } else
      super.onActivityResult(requestCode, resultCode, data);
  }

  private void setupRecycler() {
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, NUMBER_OF_COLUMNS);
    recyclerView.setLayoutManager(gridLayoutManager);

    // Gaps of 4dp between cells, converted to pixels for the screen density by AppUtil.dpToPixel.
    recyclerView.addItemDecoration(new GridViewSpacingItemDecorator(AppUtil.dpToPixel(4), NUMBER_OF_COLUMNS));
    // The grid's own size does not depend on its items, and the adapter never signals changes, so
    // RecyclerView can skip relayout of the whole view.
    recyclerView.setHasFixedSize(true);

    IssueAdapter issueAdapter = new IssueAdapter();
    recyclerView.setAdapter(issueAdapter);
  }

  private void openFAQ() {
    OptixNavUtils.Misc.openCustomExtensions(this, "https://help.example/for-users/the-basics/how-do-i-report-an-issue-in-my-venue",
        "Report issue FAQ");
    showLoadingScreen();
  }

  /**
   * Sets spacing for each cell from its column: every cell gets a bottom gap, the first column a
   * left gap, the third column a right gap, and the middle column gaps on both sides.
   */
  private static class GridViewSpacingItemDecorator extends RecyclerView.ItemDecoration {
    private final int space;
    private final int columns;

    GridViewSpacingItemDecorator(int space, int columns) {
      this.space = space;
      this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.bottom = space;

      int itemPosition = parent.getChildAdapterPosition(view);

      // With 3 columns, position 6 gives remainder 0 (left gap only), 7 gives 1 (both sides), 8
      // gives 2 (right only). The remainder-2 branch assumes three columns, and a detached view's
      // NO_POSITION (-1) yields -1 in Java and falls to the both-sides case.
      if (itemPosition % columns == 0) {
        outRect.left = space;
        outRect.right = 0;
      } else if (itemPosition % columns == 2) {
        outRect.right = space;
        outRect.left = 0;
      } else {
        outRect.left = outRect.right = space;
      }
    }
  }

  static final class IssueViewHolder extends RecyclerView.ViewHolder {
    TextView titleTextView;

    IssueViewHolder(View itemView) {
      super(itemView);
      titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
    }
  }

  private final class IssueAdapter extends RecyclerView.Adapter<IssueViewHolder> {
    private final LayoutInflater inflater;

    IssueAdapter() {
      this.inflater = LayoutInflater.from(ReportFeedbackGridActivity.this);
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new IssueViewHolder(inflater.inflate(R.layout.grid_item_issue, parent, false));
    }

    @Override
    public void onBindViewHolder(IssueViewHolder holder, int position) {
      Issue issue = Issue.ALL_ISSUES.get(position);

      // The icon is tinted with the category colour, then set above the title as a top compound
      // drawable at its intrinsic size.
      Drawable drawable = ContextCompat.getDrawable(ReportFeedbackGridActivity.this, issue.drawableResID);
      int color = ContextCompat.getColor(ReportFeedbackGridActivity.this, issue.colorResID);

      OptixViewUtils.tintDrawable(drawable, color);

      holder.titleTextView.setText(issue.title);

      holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Reads the position when the item is clicked instead of using the bound position, so a
          // recycled holder reports its current item. A click on an item mid-removal
          // (NO_POSITION) is ignored.
          int itemPosition = recyclerView.getChildAdapterPosition(view);
          if (itemPosition == RecyclerView.NO_POSITION) return;
          OptixNavUtils.ReportIssue.specifyReportedIssue(ReportFeedbackGridActivity.this, itemPosition,
              REQUEST_CODE_REPORT_ISSUE);
        }
      });
    }

    @Override
    public int getItemCount() {
      // The count follows the catalogue size: nine entries as the static block fills it.
      return Issue.ALL_ISSUES.size();
    }
  }
}
