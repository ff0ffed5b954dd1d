/*
 * Debug screen for beacon monitoring. Each cached workspace is shown as a label, green when one of
 * its beacons appeared in the latest ranging result. Labels are rebuilt on resume and whenever a
 * PresenceReportEvent arrives on RxBus. onLogAdded shows pushed log text. The menu clears the logs
 * folder under the app's files directory or shares a log file through a FileProvider URI. The bus
 * subscription lives from onPostResume to onPause, so labels update only while the screen is in
 * the foreground.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.GoogleApiAvailability;
import com.michaelflisar.lumberjack.FileLoggingUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.logging.AppFileLoggingTree;
import prilatia.net.optixapp.utilities.rx.RxBus;

public class BeaconsTestingActivity extends AppCompatActivity{

  /**
   * Filled by the inject call in onCreate; supplies the last ranging event used to highlight
   * labels.
   */
  @Inject
  MeasurementsStorage measurementsStorage;
  private TextView logsTextView;
  private FlexboxLayout flexboxLayout;
  /**
   * Replaced on every onPostResume because a disposed CompositeDisposable rejects new
   * subscriptions.
   */
  private CompositeDisposable disposable;

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    PrilatiaApplication.appComponent(this).inject(this);
    setContentView(R.layout.activity_beacons_testing);
    setupToolbar();
    logsTextView=(TextView)findViewById(R.id.textview);
    flexboxLayout=(FlexboxLayout)findViewById(R.id.flexbox);
  }

  @Override
  protected void onResume(){
    super.onResume();
    // Runs the Estimote requirement checks with their default dialogs, then the Play services
    // prompt, each time the screen resumes.
    SystemRequirementsChecker.checkWithDefaultDialogs(this);
    //check google play services
    GoogleApiAvailability googleApiAvailability=GoogleApiAvailability.getInstance();
    googleApiAvailability.makeGooglePlayServicesAvailable(this);
  }

  @Override
  protected void onPostResume(){
    super.onPostResume();
    //create disposables
    this.disposable=new CompositeDisposable();
    // Labels are rebuilt before listening, so the screen shows current ranging even if no new
    // event arrives.
    refreshBeaconLabels();
    listenOnDataChanges();
  }

  @Override
  protected void onPause(){
    super.onPause();
    //Dispose event subscriptions from RxBus
    if(this.disposable!=null&&!this.disposable.isDisposed()){
      this.disposable.dispose();
    }
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu){
    getMenuInflater().inflate(R.menu.beacons_testing,menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    int id=item.getItemId();
    switch(id){
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.clear_log:
        clearLog();
        return true;
      case R.id.share:
        pickFileLog();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void setupToolbar(){
    Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    //removes default title in toolbar
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void refreshBeaconLabels(){
    // All labels are removed first so repeated refreshes do not stack duplicates.
    if(flexboxLayout.getChildCount()>0){
      flexboxLayout.removeAllViews();
    }
    // With no cached workspace list the layout stays empty.
    if(APIVenueService.workspaces==null)return;
    int colorNormal=Color.parseColor("#FFFFFF");
    int colorHighlight=Color.parseColor("#00FF00");
    for(Workspace workspace: APIVenueService.workspaces){
      TextView textView=createTextView();
      textView.setTag(workspace.wsId);
      // The " | " prefix separates labels as they wrap in the flexbox row.
      String name=" | "+workspace.title;
      textView.setText(name);
      // Change color for beacon in range
      if(isWithinRange(workspace)){
        textView.setTextColor(colorHighlight);
      }else{
        textView.setTextColor(colorNormal);
      }
      flexboxLayout.addView(textView);
    }
  }

  private TextView createTextView(){
    TextView tv=new TextView(this);
    FlexboxLayout.LayoutParams layoutParams=new FlexboxLayout.LayoutParams(
      FlexboxLayout.LayoutParams.WRAP_CONTENT,
      FlexboxLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(8,4,8,4);
    tv.setLayoutParams(layoutParams);
    tv.setTextSize(12);
    tv.setTextColor(ContextCompat.getColor(this,android.R.color.white));
    return tv;
  }

  private boolean isWithinRange(Workspace workspace){
    // A workspace counts as in range when any assigned beacon shares UUID and major, ignoring
    // case, with any ranged beacon. Minor is not compared, so two beacons differing only in minor
    // match each other.
    List<BeaconInfo> allocatedBeaconInfos=BeaconInfo.fromDashboardList(workspace.getBeacons());
    if(allocatedBeaconInfos==null||allocatedBeaconInfos.isEmpty())return false;
    RangingEvent lastRanging=this.measurementsStorage.getLastRanging();
    // Before the first ranging result nothing is highlighted.
    if(lastRanging==null)return false;
    List<BeaconInfo> rangingBeacons=lastRanging.getBeaconInfos();
    for(BeaconInfo beaconInfo: allocatedBeaconInfos){
      for(BeaconInfo rangingBeacon: rangingBeacons){
        if(rangingBeacon.getUuid()
          .equalsIgnoreCase(beaconInfo.getUuid())&&rangingBeacon.getMajor().equalsIgnoreCase(beaconInfo.getMajor())){
          return true;
        }
      }
    }
    return false;
  }

  private void listenOnDataChanges(){
    this.disposable.add(RxBus.instance()
      .observe()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<Object>(){
        @Override
        public void accept(@NonNull Object object) throws Exception{
          if(object instanceof PresenceReportEvent){
            refreshBeaconLabels();
          }
        }
      }));
  }

  private void clearLog(){
    logsTextView.setText("");
    // Deletes the logs folder itself, not just its files; the logged message notes that file
    // logging resumes only after an app restart.
    deleteFilesRecursive(new File(this.getFilesDir(),"logs"));
    BeaconsLog.i("Log cleared. Make sure to restart app in order to log to file again");
  }

  /**
   * Depth first, children before their parent, since File.delete fails on a directory that still
   * has entries.
   */
  private void deleteFilesRecursive(File fileOrDirectory){
    if(fileOrDirectory.isDirectory()){
      for(File child: fileOrDirectory.listFiles()){
        deleteFilesRecursive(child);
      }
    }
    fileOrDirectory.delete();
  }

  private void pickFileLog(){
    File logsDirectory=new File(this.getFilesDir(),"logs");
    File[] logFiles=logsDirectory.listFiles();
    // listFiles returns null when the logs folder does not exist, such as right after clearLog.
    if((logFiles==null)||(logsDirectory.listFiles().length==0)){
      Toast.makeText(this,"Not logs to share",Toast.LENGTH_SHORT).show();
      return;
    }
    // The list shared comes from the file logging setup rather than the folder listing checked
    // above.
    final List<String> files=FileLoggingUtil.getAllExistingLogFiles(AppFileLoggingTree.fileLoggingSetup(PrilatiaApplication.instance(this)));
    if(files.size()==1){
      shareFileLog(files.get(0));
    }else{
      CharSequence[] items=new CharSequence[files.size()];
      for(int i=0;i<files.size();i++){
        String path=files.get(i);
        // The name shown keeps its leading slash, e.g. "/a/logs/log_1.txt" is shown as
        // "/log_1.txt".
        items[i]=path.substring(path.lastIndexOf("/"),path.length());
      }
      new AlertDialog.Builder(this)
        .setItems(items,new DialogInterface.OnClickListener(){
          @Override
          public void onClick(DialogInterface dialogInterface, int i){
            // The dialog index lines up with files because items was filled in the same order.
            shareFileLog(files.get(i));
          }
        })
        .setTitle("Pick log file")
        .show();
    }
  }

  private void shareFileLog(String filePath){
    //create the send intent
    Intent shareIntent=new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    // The read grant lets the receiving app open the content URI without access to this app's
    // storage.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    //Set the log file to attach
    shareIntent.putExtra(Intent.EXTRA_STREAM,
      FileProvider.getUriForFile(this,"prilatia.net.optixapp.workup.fileprovider",
        new File(filePath)));
    //starts an activity chooser
    startActivity(Intent.createChooser(shareIntent,"Send to"));
  }

  /**
   * Callable from any thread; the text is posted to the UI thread and replaces, rather than
   * appends to, the shown log as HTML.
   */
  public void onLogAdded(final String log){
    runOnUiThread(new Runnable(){
      @Override
      public void run(){
        // The flag form of Html.fromHtml exists only from API 24, so M and below use the
        // one-argument form.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
          logsTextView.setText(Html.fromHtml(log));
        }else{
          logsTextView.setText(Html.fromHtml(log,Html.FROM_HTML_MODE_LEGACY));
        }
      }
    });
  }

}
