/*
 * Declares the contract between the issue-report screen and its view model. The view model takes
 * the chosen issue from an Intent, collects note, picture and workspace attachments, and submits
 * the report; the view shows each attachment or submission outcome.
 */
package prilatia.net.optixapp.venue.feedback;

import android.content.Intent;

import java.io.File;

import prilatia.net.optixapp.utilities.Lifecycle;

interface ReportFeedbackLifecycle {
  enum Attachment {
    NOTE, PICTURE, WORKSPACE
  }

  interface View extends Lifecycle.View {
    void showAttachmentAdded(Attachment attachment);

    void showAttachmentFailed(Attachment attachment);

    void detachAttachment(Attachment attachment);
    
    void showIssueSuccessfullyReported();

    void showIssueReportFailed();

    void setRefreshing(boolean isRefreshing, boolean shouldDisableScreen, boolean shouldDisplayNotification);
  }

  interface ViewModel extends Lifecycle.ViewModel {
    void setIssue(Intent intent);
    
    void reportIssue(int issueOption);

    void attachPicture(File fileObject);
    
    void attachNote(String content);
    
    void attachWorkspace(int workspaceNumber);

    void onAttachmentActionCancelled();
    
    Issue getIssue();

    int getWorkspaceAttachment();
    
    String getNoteAttachment();
  }
}
