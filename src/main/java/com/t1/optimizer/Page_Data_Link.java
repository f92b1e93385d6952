/*
 * Lists apps from a bundled comma-separated resource in a table and, through root shell commands,
 * moves a chosen app's apk and data folder from /data to a mounted ext2 partition, leaving
 * symlinks in their place, or copies them back. onCreate reads the resource into appLinkMap, keyed
 * by apk name, and builds one row per entry: a label plus Apply and Restore buttons with
 * consecutive ids, so a button finds its label by subtracting 1 or 2 from its own id. onClick
 * stores the pressed button id in clickedBtnId and, after confirmation, showDialog makes
 * onCreateDialog start a worker thread that runs doJob. doJob moves only the entry whose apk name
 * matches the pressed button's tag and posts message 9 or 8 to mCompleteHandler, which closes the
 * dialog on the UI thread. Static helpers report storage sizes, and unZip extracts a zip archive.
 */
package com.t1.optimizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.t1.optimizer.util.Truth;
import com.t1.optimizer.vo.AppLinkVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Both listener interfaces are implemented, but only onClick does work: it serves every Apply and
 * Restore button, and the item-selection handlers are empty.
 */
public class Page_Data_Link extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener  {

  int scrollCnt = 0;
  /**
   * Reassigned by onCreateDialog each time a progress dialog is built; the handler dismisses
   * whichever dialog was built last.
   */
  ProgressDialog dlgProgress;
  /**
   * Dialog ids for showDialog; the same values go to doJob as the mode and come back in msg.arg1,
   * so the handler removes the dialog that was shown.
   */
  final static int PROGRESS_DIALOG = 0;
  final static int PROGRESS_DIALOG_RESTORE = 1;
  
  Context mCtx;
  /**
   * Result of Truth.findTruth. A value of 0 disables both buttons in every row, and only 2 lets
   * Move2Ext2Thread or Move2InternalThread run a move.
   */
  int isTruth = 0;
  String SDstate = null;
  /**
   * Written by onClick on the UI thread and read by the worker thread; clickedBtnId is the only
   * way the worker learns which button, and so which AppLinkVO tag, was pressed.
   */
  String clickedItem = "";
  int clickedBtnId = 0;
  /**
   * Filled once in onCreate; doJob iterates its values on the worker thread.
   */
  HashMap<String, AppLinkVO> appLinkMap;

  /**
   * Created while the activity is constructed, so handleMessage runs on the UI thread; dismissing
   * dialogs, showing toasts and disabling buttons happen there, not on the worker.
   */
  public Handler mCompleteHandler = new Handler() 
  {
    public void handleMessage (Message msg)
    {
      switch (msg.what)
      {
        // Posted by doJob after a move whose shell exited with status 0; obj is the moved
        // AppLinkVO.
        case 9: //complete
          dlgProgress.dismiss();
          // Removing the dialog makes the next showDialog call onCreateDialog again, which builds
          // a fresh dialog and starts a new job thread. arg1 names the dialog that was shown.
          removeDialog(msg.arg1);
          addToast(getString(R.string.processed));
          
          AppLinkVO vo = (AppLinkVO)msg.obj;
          // Both buttons of the moved row are disabled, so that row cannot be moved again until
          // onCreate rebuilds the table.
          vo.getBtnApply().setEnabled(false);
          vo.getBtnRestore().setEnabled(false);
          
          break;
        case 8: // nothing was moved
          // The row's buttons keep their state, so the same action can be tried again.
          dlgProgress.dismiss();
          removeDialog(msg.arg1);
          addToast(getString(R.string.failed));
          break;
      }
    }
  };

  /**
   * Parses R.raw.app_link, decoded as EUC-KR, into one AppLinkVO per line. Each line needs at
   * least four comma-separated fields: type, apk name, data path, description. For example,
   * "apk,com.example,com.example,Example" gives a VO keyed by "com.example". A later line with the
   * same apk name replaces the earlier one, and a read error is only logged, leaving whatever text
   * was read so far.
   */
  public HashMap<String, AppLinkVO> readAppLinkData(Resources res)
  {
    HashMap<String, AppLinkVO> result = new HashMap<String, AppLinkVO>();

    // Read a batch data of application List
    StringBuffer sb = new StringBuffer();
    try
    {
      InputStream is = res.openRawResource(R.raw.app_link);
      // The buffer is sized from available() and each chunk read is appended; "\r\n" becomes "\n"
      // so the split below yields one entry per line.
      byte[] readBytes = new byte[is.available()];

      while (is.read(readBytes) != -1)
      {
        String str = new String(readBytes, "EUC-KR").replace("\r\n", "\n");
        sb.append(str);
      }

      is.close();
    }
    catch (Exception e)
    {
      Log.d("page_app_link_thread", e.getMessage());
    }

    // Fields are stored as they stand; Move2Ext2 and Move2Internal trim the apk name before they
    // match it against file names.
    String appLinkList[] = sb.toString().split("\n");
    for (String temp : appLinkList)
    {
      AppLinkVO vo = new AppLinkVO();
      String eachAppLinkInfo[] = temp.split(",");

      vo.setType(eachAppLinkInfo[0]);
      vo.setApkName(eachAppLinkInfo[1]);
      vo.setDataPath(eachAppLinkInfo[2]);
      vo.setDesc(eachAppLinkInfo[3]);

      result.put(eachAppLinkInfo[1], vo);
    }

    return result;
  }
  
  /**
   * Builds the table in key order and sets each row's buttons from the root result and from where
   * the apk currently lives.
   */
  public void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.page_app_link);

    TableLayout tableLayout = (TableLayout) findViewById(R.id.page_app_link_dynamic_tablelayout);
    isTruth = Truth.findTruth();
    if (isTruth == 0)
    {
      addToast(getString(R.string.no_root_permission));
    }

    // Where /data/app cannot be listed, the list stays empty, as in Page_Data_Link2.
    if (new File("/data/app").listFiles() == null)
    {
      return;
    }

    Resources r = getResources();
    
    // app_link 데이터를 읽습니다.
    appLinkMap = readAppLinkData(r);
    
    // Keys are sorted case-insensitively, so rows follow alphabetical order rather than the map's
    // hash order; "alpha", "Beta", "gamma" stay in that order.
    Set<String> set = appLinkMap.keySet();
    String appLinkMapKeys[] = new String[set.size()];
    set.toArray(appLinkMapKeys);
    Arrays.sort(appLinkMapKeys, String.CASE_INSENSITIVE_ORDER);
    
    // Each row takes three consecutive ids: label n, Apply n+1, Restore n+2. The first row gets 1,
    // 2, 3 and the second 4, 5, 6; onClick relies on this layout to find the label.
    int buttonCnt = 0;
    
    for(String temp:appLinkMapKeys)
    {
      AppLinkVO vo = appLinkMap.get(temp);
      
      String fileName = vo.getApkName();
      String dataPath = vo.getDataPath();
      String type = vo.getType();
      String desc = vo.getDesc();
      
      TableRow tr1 = new TableRow(this);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      tr1.setLayoutParams(lp);

      TextView textview = new TextView(this);
      
      buttonCnt++;
      textview.setId(buttonCnt);
      textview.setText(desc+"\n"+fileName);
      // The description tag is read back by onClick and stored as clickedItem.
      textview.setTag(desc);
      textview.setTextSize(12);
      textview.setTextColor(Color.BLACK);
      textview.setWidth((int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics()));

      tr1.addView(textview);

      Button btApply = new Button(this);

      buttonCnt++;
      btApply.setId(buttonCnt);
      btApply.setText(getString(R.string.apply));
      btApply.setOnClickListener(this);
      // The VO is the tag of both buttons so the worker can compare entries by apk name; the VO
      // also keeps the buttons so the handler can disable them after a move.
      btApply.setTag(vo);

      tr1.addView(btApply);
      vo.setBtnApply(btApply);
      
      Button btRestore = new Button(this);

      buttonCnt++;
      btRestore.setId(buttonCnt);
      btRestore.setText(getString(R.string.restore));
      btRestore.setOnClickListener(this);
      btRestore.setTag(vo);

      tr1.addView(btRestore);
      vo.setBtnRestore(btRestore);
      
      // True only when a /data/app entry starting with the apk name is a real file; a symlink left
      // by Move2Ext2 counts as already moved.
      boolean isExist = checkFileExist(fileName);
      
      // With root, exactly one button is enabled: Apply while the apk is still internal, Restore
      // once it has been linked out or is absent.
      if (isTruth != 0)
      {
        if(isExist)
        {
          // apk가 /data/app에 있다면 Apply 버튼을 콤포넌트를 enable 합니다.
          btApply.setEnabled(true);
          btRestore.setEnabled(false);
        }
        else
        {
          // apk가 /data/app에 없다면 Restore 버튼을 콤포넌트를 enable 합니다.
          btApply.setEnabled(false);
          btRestore.setEnabled(true);
        }
      }
      else
      {
        btApply.setEnabled(false);
        btRestore.setEnabled(false);
      }

      // A one-pixel dark gray view added after each row serves as a divider.
      View view = new View(this);
      view.setBackgroundColor(Color.DKGRAY);

      tableLayout.addView(tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
          TableLayout.LayoutParams.WRAP_CONTENT));

      tableLayout.addView(view, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1));
    }

    // mCtx is set only after the rows are built, so on the early return above it stays null.
    mCtx = this;
    isTruth = Truth.findTruth();
    if (isTruth == 0)
    {
      addToast(getString(R.string.no_root_permission));
    }
  }

  /**
   * Scans /data/app and returns true at the first entry whose name starts with fileName and whose
   * absolute and canonical paths are equal, that is, one that is not a symlink. Matching is by
   * prefix, so "com.example" matches "com.example-1.apk". A matching symlink does not end the
   * loop; later entries are still checked. Both paths of every entry are logged. onCreate has
   * already checked that listFiles returns non-null.
   */
  private boolean checkFileExist(String fileName)
  {
    boolean result = false;

    File t = new File("/data/app");

    File[] fileList = t.listFiles();
    for (File f : fileList)
    {
      try
      {
        w(f.getAbsolutePath());
        w(f.getCanonicalPath());
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }

      if (f.getName().startsWith(fileName))
      {
        try
        {
          // a symlinked apk has already been moved
          if(f.getAbsolutePath().equals(f.getCanonicalPath()))
          {
            return true;
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    return result;
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * Deletes plain files and recurses into subfolders before deleting path itself, since a folder
   * must be empty to be deleted. The return value reflects only that final delete; a missing path
   * skips straight to it.
   */
  public boolean deleteDirectory(File path)
  {
    if (path.exists())
    {
      File[] files = path.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          deleteDirectory(files[i]);
        }
        else
        {
          files[i].delete();
        }
      }
    }
    return (path.delete());
  }

  /**
   * Works out the row from the pressed button's id and caption, records the id and description,
   * then asks for confirmation; Yes shows the progress dialog matching the caption.
   */
  public void onClick(View v)
  {
    // The mode comes from the caption, so captions must stay equal to the apply and restore
    // strings set in onCreate.
    final String mode = ((Button) v).getText().toString();
    String str = "";

    int btnId = v.getId();

    if (mode.equals(getString(R.string.apply)))
    {
      // Apply sits one id after its label: for Apply at id 5, the label is id 4.
      TextView tv = (TextView) findViewById(btnId - 1);

      clickedBtnId = v.getId();
      clickedItem = (String) tv.getTag();

      str = tv.getTag()
          + " :\n-> apk는 /mnt/ext2/apk로\n data는 /mnt/ext2/data의 경로로 이동합니다.\n" + str;
    }
    else if (mode.equals(getString(R.string.restore)))
    {
      // Restore sits two ids after its label: for Restore at id 6, the label is 6 - 2 = 4.
      TextView tv = (TextView) findViewById(btnId - 2);

      clickedBtnId = v.getId();
      clickedItem = (String) tv.getTag();

      str = tv.getTag()
          + " :\n-> apk는 /mnt/ext2/apk로\n data는 /mnt/ext2/data의 경로로 이동합니다.\n" + str;
    }

    // Not cancelable, so only Yes or No closes the confirmation.
    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
    alt_bld
        .setMessage(str)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.yes),
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {

                // mode is the final value captured at click time, so the caption pressed decides
                // which dialog id is shown.
                if (mode.equals(getString(R.string.apply)))
                {
                  // Action for 'YES' Button
                  showDialog(PROGRESS_DIALOG);
                }
                else
                {
                  // Action for 'YES' Button
                  showDialog(PROGRESS_DIALOG_RESTORE);
                }

              }

            }).setNegativeButton(getString(R.string.no),
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {

                dialog.cancel();
              }
            });

    AlertDialog alert = alt_bld.create();
    alert.setTitle(getString(R.string.isConfirm));
    alert.show();

  }

  /**
   * showDialog calls this only when no dialog with that id is cached, which is why the handler
   * calls removeDialog: otherwise a second click would reuse the dialog and start no job thread.
   * Both cases build the same spinner and differ only in the mode passed to doJob. The local
   * variable shadows the field of the same name; this.dlgProgress is the one the handler
   * dismisses.
   */
  public Dialog onCreateDialog(int id)
  {
    Dialog dlgProgress = null;
    switch (id)
    {
      case PROGRESS_DIALOG:
        this.dlgProgress = new ProgressDialog(this);
        this.dlgProgress.setMessage(getString(R.string.processing));
        this.dlgProgress.setIndeterminate(true);
        this.dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.dlgProgress.setCancelable(false);

        // 작업을 수행할 쓰레드를 생성한다.
        Thread jobThread = new Thread()
        {
          public void run()
          {
            doJob(PROGRESS_DIALOG);

          }
        };
        jobThread.start();

        dlgProgress = this.dlgProgress;
        break;

      case PROGRESS_DIALOG_RESTORE:
        this.dlgProgress = new ProgressDialog(this);
        this.dlgProgress.setMessage(getString(R.string.processing));
        this.dlgProgress.setIndeterminate(true);
        this.dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.dlgProgress.setCancelable(false);

        // 작업을 수행할 쓰레드를 생성한다.
        Thread jobThread2 = new Thread()
        {
          public void run()
          {
            doJob(PROGRESS_DIALOG_RESTORE);

          }
        };
        jobThread2.start();

        dlgProgress = this.dlgProgress;
        break;

      default:
        dlgProgress = super.onCreateDialog(id);
    }
    return dlgProgress;
  }

  /**
   * Runs on the worker thread. Each map value is tried in iteration order, and the move helpers
   * return false for every entry except the one tagged on the pressed button, so at most one move
   * runs. The first success posts message 9 with its VO and ends the loop.
   */
  private void doJob(int processMode)
  {
    boolean isDone = false;
    switch (processMode)
    {
      case PROGRESS_DIALOG:
    
        Iterator<AppLinkVO> iterator = appLinkMap.values().iterator();
        
        while(iterator.hasNext())
        {
          AppLinkVO vo = iterator.next();
          
          boolean isMoved = Move2Ext2Thread(vo);
    
          if (isMoved == true)
          {
            // arg1 carries the dialog id so the handler can remove that dialog.
            Message msg = Message.obtain();
            msg.what = 9;
            msg.arg1 = processMode;
            msg.obj = vo; 
            mCompleteHandler.sendMessage(msg);
            isDone = true;
            break;
          }
        }
        
        break;
        
      case PROGRESS_DIALOG_RESTORE:
        Iterator<AppLinkVO> iterator2 = appLinkMap.values().iterator();
        
        while(iterator2.hasNext())
        {
          AppLinkVO vo = iterator2.next();
          
          boolean isMoved = Move2InternalThread(vo);
    
          if (isMoved == true)
          {
            Message msg = Message.obtain();
            msg.what = 9;
            msg.arg1 = processMode;
            msg.obj = vo; 
            mCompleteHandler.sendMessage(msg);
            isDone = true;
            break;
          }
        }
        
        break;
      
    }

    // Where nothing was moved, message 8 closes the dialog all the same.
    if (!isDone)
    {
      mCompleteHandler.sendMessage(Message.obtain(mCompleteHandler, 8, processMode, 0));
    }
  }
  
  /**
   * Logs at warning level under tag "com.T1"; the int and boolean overloads convert their argument
   * to a string first.
   */
  private void w(String w)
  {
    Log.w("com.T1", w);
  }

  private void w(int i)
  {
    w(Integer.toString(i));
  }
  
  
  private void w(boolean b)
  {
    w(Boolean.toString(b));
  }

  /**
   * Wraps the text in single quotes so the shell neither splits nor expands it. Each embedded
   * quote becomes '\'' (close quote, escaped quote, reopen), so a'b becomes 'a'\''b'.
   */
  private static String shellQuote(String s)
  {
    return "'" + s.replace("'", "'\\''") + "'";
  }

  /**
   * Runs on the worker thread and reads the pressed button's tag through findViewById. A move
   * happens only when isTruth is 2 and vo has the same apk name as that tag; otherwise false is
   * returned.
   */
  private boolean Move2Ext2Thread(AppLinkVO vo)
  {
    
    boolean result = false;
    
    w("isTruth : " + Integer.toString(isTruth));
    w("clickedItem ; " + clickedItem);
    w("clickedBtnId : " + clickedBtnId);

    
    if (isTruth == 2)
    {
      Button btn = (Button) findViewById(clickedBtnId);
      
      if (vo.getApkName().equals(((AppLinkVO)btn.getTag()).getApkName()))
      {
        result = Move2Ext2(findViewById(clickedBtnId));
      }
    }

    return result;
  }
  
  /**
   * Same gate as Move2Ext2Thread, but it calls Move2Internal to copy the entry back.
   */
  private boolean Move2InternalThread(AppLinkVO vo)
  {
    
    boolean result = false;
    
    w("isTruth : " + Integer.toString(isTruth));
    w("clickedItem ; " + clickedItem);
    w("clickedBtnId : " + clickedBtnId);

    
    if (isTruth == 2)
    {
      Button btn = (Button) findViewById(clickedBtnId);
      
      if (vo.getApkName().equals(((AppLinkVO)btn.getTag()).getApkName()))
      {
        result = Move2Internal(findViewById(clickedBtnId));
      }
    }

    return result;
  }
  
  /**
   * Handles only entries of type "apk"; other types return false. For the first /data/app entry
   * starting with the trimmed apk name, it writes all commands to one su shell, closes its input
   * so the shell exits, and reports success from exit status 0.
   */
  private boolean Move2Ext2(View v)
  {
    AppLinkVO vo = (AppLinkVO)v.getTag();
    
    String type  = vo.getType();
    String name  = vo.getApkName().trim();
    boolean isMoved = false;

    if (type.equals("apk"))
    {
      File sDir = new File("/data/app");
      
      File[] fileList = sDir.listFiles();
      for (File f:fileList)
      {
        if(f.getName().startsWith(name))
        {
          ArrayList<String> cmdList = new ArrayList<String>();
  
          Process p;
          try
          {
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
    
            // The order matters. The mount point must exist before mounting, the app and data
            // folders are made on the mounted partition, and a copy that fails stops the shell
            // before the original is removed and replaced by a link to the copy.
            cmdList.add("mkdir /mnt/ext2");
            // mkdir and mount have no exit guard, so if they fail, for example because the folder
            // exists or is already mounted, the shell keeps going.
            cmdList.add("mount -t ext2 -o rw /dev/block/vold/179:2 /mnt/ext2");
            cmdList.add("mkdir /mnt/ext2/app");
            cmdList.add("mkdir /mnt/ext2/data");
            // "|| exit 1" ends the shell with status 1 when the copy fails, so the rm after it
            // never runs, waitFor returns 1 and isMoved stays false. "cp -a" keeps owner,
            // permissions and links.
            cmdList.add("busybox cp -a " + shellQuote("/data/app/" + f.getName()) + " /mnt/ext2/app/ || exit 1");
            // After the rm and ln, /data/app/<name> resolves to the external copy; checkFileExist
            // then sees a symlink, and the next onCreate enables Restore.
            cmdList.add("rm -r " + shellQuote("/data/app/" + f.getName()));
            cmdList.add("ln -s " + shellQuote("/mnt/ext2/app/" + f.getName()) + " "
                + shellQuote("/data/app/" + f.getName()));
            // The data folder follows the same copy, remove and link steps, named by the entry's
            // data path: /data/data/com.example becomes a link to /mnt/ext2/data/com.example.
            cmdList.add("busybox cp -a " + shellQuote("/data/data/" + vo.getDataPath()) + " /mnt/ext2/data/ || exit 1");
            cmdList.add("rm -r " + shellQuote("/data/data/" + vo.getDataPath()));
            cmdList
                .add("ln -s " + shellQuote("/mnt/ext2/data/" + vo.getDataPath()) + " "
                    + shellQuote("/data/data/" + vo.getDataPath()));
    
            Iterator<String> it = cmdList.iterator();
            while (it.hasNext())
            {
              String temp = it.next();
    
              os.writeBytes(temp + "\n");
            }
    
            // Closing the stream sends end of input; without it the shell would wait for more
            // commands and waitFor would block.
            os.flush();
            os.close();
    
            try
            {
              // An interrupt leaves isMoved false.
              isMoved = p.waitFor() == 0;
            }
            catch (InterruptedException e)
            {
    
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
      
          // Only the first matching file is moved.
          break;
        }
      }
    }
    
    // True only when a file matched and every command of the shell went through.
    return isMoved;
  }
  
  /**
   * Reverse of Move2Ext2: copies the first entry in /mnt/ext2/app whose name starts with the
   * trimmed apk name, and the entry's data folder, back under /data. Only type "apk" is handled.
   */
  private boolean Move2Internal(View v)
  {
    AppLinkVO vo = (AppLinkVO)v.getTag();
    
    String type  = vo.getType();
    String name  = vo.getApkName().trim();
    boolean isMoved = false;

    if (type.equals("apk"))
    {
      File sDir = new File("/mnt/ext2/app");
      
      File[] fileList = sDir.listFiles();
      // null where the partition is not mounted
      if (fileList == null)
      {
        return isMoved;
      }
      for (File f:fileList)
      {
        if(f.getName().startsWith(name))
        {
          ArrayList<String> cmdList = new ArrayList<String>();
  
          Process p;
          try
          {
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
    
            // The link in /data/app is removed first so the copy can put a real file in its place.
            // The external copy is deleted only after it has been copied back; a copy that fails
            // stops the shell.
            cmdList.add("rm -r " + shellQuote("/data/app/" + f.getName()));
            cmdList.add("busybox cp -a " + shellQuote("/mnt/ext2/app/" + f.getName()) + " /data/app/ || exit 1");
            cmdList.add("rm -r " + shellQuote("/mnt/ext2/app/" + f.getName()));
            // The data link is removed before its copy for the same reason as the apk link, so cp
            // writes a real folder in its place.
            cmdList.add("rm -r " + shellQuote("/data/data/" + vo.getDataPath()));
            cmdList.add("busybox cp -a " + shellQuote("/mnt/ext2/data/" + vo.getDataPath()) + " /data/data/ || exit 1");
            cmdList.add("rm -r " + shellQuote("/mnt/ext2/data/" + vo.getDataPath()));
            // 751 gives the owner full access, the group read and execute, and others execute
            // only.
            cmdList.add("chmod 751 " + shellQuote("/data/data/" + vo.getDataPath()));
    
            Iterator<String> it = cmdList.iterator();
            while (it.hasNext())
            {
              String temp = it.next();
    
              os.writeBytes(temp + "\n");
              // Each restore command is also logged as it is sent.
              w(temp);
            }
    
            os.flush();
            os.close();
    
            try
            {
              isMoved = p.waitFor() == 0;
            }
            catch (InterruptedException e)
            {
    
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
    
          break;
        }
      }
    }

    return isMoved;
  }
  
  /**
   * Called from onCreate and from the handler, both on the UI thread.
   */
  private void addToast(String str)
  {
    Toast.makeText(this, str, Toast.LENGTH_LONG).show();
  }

  /**
   * A plain case-sensitive suffix test: "A.APK" does not end with ".apk".
   */
  public boolean isExt(String name, String ext)
  {
    return name.endsWith(ext);
  }

  public void onItemSelected(AdapterView<?> av, View v, int pos, long id)
  {
  }

  public void onNothingSelected(AdapterView<?> arg0)
  {
  }

  /**
   * Free bytes of the data partition: block size times available blocks, for example 4096 × 1000 =
   * 4,096,000. Both values are longs, so the product is computed in long. Returns -1 when
   * getDataDirectory gives null.
   */
  public static long getInternalMemoryAvailableSize()
  {
    long size = -1;

    File internalMemPath = Environment.getDataDirectory();

    if (internalMemPath != null)
    {
      StatFs fs = new StatFs(internalMemPath.getPath());
      long blockSize = fs.getBlockSize();
      long availableBlockSize = fs.getAvailableBlocks();
      size = blockSize * availableBlockSize;
    }
    return size;
  }

  /**
   * Total bytes of the data partition: block size times block count, computed as in
   * getInternalMemoryAvailableSize, and -1 when getDataDirectory gives null.
   */
  public static long getInternalMemorySize()
  {
    long size = -1;

    File internalMemPath = Environment.getDataDirectory();

    if (internalMemPath != null)
    {
      StatFs fs = new StatFs(internalMemPath.getPath());
      long bkSize = fs.getBlockSize();
      long bkCount = fs.getBlockCount();

      size = bkSize * bkCount;
    }

    return size;
  }

  /*
   * 외부 메모리 사용 가능 여부. 외부 저장 영역이 마운트 되어서
   * 읽기나 쓰기가 가능한 경우(Environment.MEDIA_MOUNTED)인지 체크
   */
  public static boolean canUseExternalMemory()
  {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Returns null when the external storage is not mounted for reading and writing.
   */
  public static File getExternalMemoryMoutedPath()
  {
    return (canUseExternalMemory()) ? Environment.getExternalStorageDirectory() : null;
  }

  /**
   * Returns -1 unless the external storage is mounted; otherwise block size times available
   * blocks.
   */
  public static long getExteranlMemoryAvailableSize()
  {
    long size = -1;

    if (canUseExternalMemory())
    {
      File exmemPath = getExternalMemoryMoutedPath();

      if (exmemPath != null)
      {
        StatFs fs = new StatFs(exmemPath.getPath());
        long bkSize = fs.getBlockSize();
        long avaBlocks = fs.getAvailableBlocks();

        size = bkSize * avaBlocks;
      }
    }

    return size;
  }

  /**
   * Returns -1 unless the external storage is mounted; otherwise block size times total blocks.
   */
  public static long getExteranlMemorySize()
  {
    long size = -1;

    if (canUseExternalMemory())
    {
      File exmemPath = getExternalMemoryMoutedPath();

      if (exmemPath != null)
      {
        StatFs fs = new StatFs(exmemPath.getPath());
        long bkSize = fs.getBlockSize();
        long bkCount = fs.getBlockCount();
        size = bkSize * bkCount;
      }
    }

    return size;
  }

  /**
   * File.length returns 0 for a missing file, so that case looks the same as an empty file.
   */
  public static long getFileSize(String fName)
  {
    File fFile = new File(fName);
    return fFile.length();
  }

  /**
   * Extracts every zip entry under outDirName, creating folders for folder entries and parent
   * folders for nested files, and overwriting files at the same path. Data is copied in 1024-byte
   * chunks. An IOException is thrown when a parent folder cannot be created.
   */
  @SuppressWarnings("resource")
  private void unZip(String inFileName, String outDirName) throws IOException
  {
    File unZipFile = new File(inFileName);
    File dir = new File(outDirName);
    ZipInputStream zip = new ZipInputStream(new FileInputStream(unZipFile));
    ZipEntry ze = null;

    while ((ze = zip.getNextEntry()) != null)
    {

      if (ze.isDirectory())
      {
        File f = new File(outDirName + "/" + ze.getName());
        if (!f.isDirectory())
        {
          f.mkdirs();
        }
      }
      else
      {
        // 출력 디렉토리 아래의 zip 내부 디렉토리와 파일명.
        String path = dir.getAbsolutePath() + File.separator + ze.getName();

        // Only names containing "/" have a parent folder to create here; a top-level file lands
        // directly in dir, which must already exist.
        if (ze.getName().indexOf("/") != -1)
        {
          File f = new File(path);

          File tmpFile = f.getParentFile();
          if (!tmpFile.exists())
          {
            if (!tmpFile.mkdirs())
            {
              throw new IOException("Unable to create folder " + tmpFile);
            }
          }
        }

        // 같은 경로의 파일이 있으면 덮어쓴다.
        FileOutputStream fout = new FileOutputStream(path);

        int c;
        byte[] buf = new byte[1024];
        while ((c = zip.read(buf)) != -1)
        {
          fout.write(buf, 0, c);
        }

        // closeEntry finishes the current entry before getNextEntry moves on to the next one.
        zip.closeEntry();
        fout.close();

      }
    }
  }

}
