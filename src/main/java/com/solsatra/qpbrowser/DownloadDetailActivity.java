/*
 * Shows one category of downloads (plain file downloads and video tasks mixed in a single list),
 * lets the user sort it by time, name or size and act on a multi-item selection. The item list
 * arrives as a serializable intent extra and is shared by reference with the inner adapter, so
 * sorting the activity's list reorders what the adapter shows. Long-pressing a row enters select
 * mode; the adapter reports selection changes through a SplashListener, and the activity recolours
 * and enables share, rename, select-all and delete from those reports. Deletions touch the
 * download store, files on disk and the in-memory list together.
 */
package com.solsatra.qpbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseManager;
import app.database.DownloadStore;
import app.download.DownloadEnv;

import com.tormetra.publiccode.SplashListener;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.PromptDialog;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.TimeFormatUtil;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.solsatra.qpbrowser.webViewVideo.DownloadVideoUtil;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the list, the selection and the sort direction for the screen. View fields are assigned in
 * initViews, which onCreate runs only after a database was obtained, so every handler relies on
 * that having happened.
 */
public class DownloadDetailActivity extends RootActivity implements View.OnClickListener{
	private RadioButton rbDate;
	private RadioButton rbName;
	private RadioButton rbSize;
	private ImageView ivArrow;
	private RecyclerView recyclerView;
    private RadioGroup topRadioGroup;
    private View line1,line2;
    private SQLiteDatabase database;
    private DownloadStore downloadDao;
    private String categoryName;
    private View noTaskView;
    
    private View optionHome;
	private TextView optionMain;
	private TextView selectShare,selectRename,selectAll,cancelButton;
	private boolean hasSelection;
	private String saveDir;
	private PromptDialog renameDialog;

	
	/**
	 * Selected rows, owned by the activity and returned as-is by the adapter's getSelectedItems,
	 * so adapter clicks and activity actions read and write the same list.
	 */
	private List<Object> selectedItems = new ArrayList<>();
	private Context context;
	/**
	 * Replaced in initViews by the intent extra (which can be null) and passed by reference to the
	 * adapter, so in-place sorts here are seen by the adapter without copying.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	private DownloadAdapter adapter;
	/**
	 * With false, each comparator below puts newer, larger or alphabetically later entries first;
	 * true reverses that.
	 */
	private boolean sortDescending = false; // 用于标记当前是否为逆序排序

  /**
   * Looks for the file first in the app folder under the sdcard and then in the download folder
   * under the saved result path, returning the first that exists. Null means the file is in
   * neither place, which callers treat as deleted.
   */
  private File getDownloadedFile(String fileName) {
    String sysFilePath = AppConstants.sdcardPath
        + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator + fileName;
    String downloadFilePath = BrowserApplication.savedResult + AppConstants.downloadPath + fileName;
    File sysFile = new File(sysFilePath);
    File downloadFile = new File(downloadFilePath);
    if (sysFile.exists()) {
      return sysFile;
    }
    if (downloadFile.exists()) {
      return downloadFile;
    }
    return null;
  }

	/**
	 * Back arrow in the title bar. In select mode it only leaves select mode (re-applying the
	 * current name order if that tab is chosen); otherwise it reports RESULT_OK and closes.
	 */
	private void onBackClicked(View v){
		if(optionHome!=null && optionHome.getVisibility()==View.VISIBLE){
			clearSelection();
			if(rbName.isChecked()){
				sortByName(sortDescending);
			}
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Moves the bold face and the underline views to the chosen sort tab, sorts with the current
	 * direction and then drops any selection. Line1 marks the size tab and line2 the date tab;
	 * both are hidden for the name tab.
	 */
	private void onSortChanged(RadioGroup group, int checkedId){
		if(rbDate.isChecked()){
			rbDate.setTypeface(Typeface.DEFAULT_BOLD);
			rbName.setTypeface(null);
			rbSize.setTypeface(null);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			sortByTime(sortDescending);
		} else if(rbName.isChecked()){
			rbDate.setTypeface(null);
			rbName.setTypeface(Typeface.DEFAULT_BOLD);
			rbSize.setTypeface(null);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			sortByName(sortDescending);
		} else {
			rbDate.setTypeface(null);
			rbName.setTypeface(null);
			rbSize.setTypeface(Typeface.DEFAULT_BOLD);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			sortBySize(sortDescending);
		}
		clearSelection();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_download_detail_layout;

	}

	/**
	 * Callback from the rename prompt. Only type 1 with non-empty text renames; anything else just
	 * closes the prompt. On a failed rename the prompt stays open, so the user can retry.
	 */
	private void onRenameResult(Object selectObject, int type, String renameRet){
		if(type == 1 && !TextUtils.isEmpty(renameRet)){
			if(selectObject instanceof DownloadEntity){
				DownloadEntity item = (DownloadEntity)selectObject;
				String path;
				// With no custom download dir from the host, the path falls back to the app folder
				// under the sdcard plus the host package name. The file name is appended directly,
				// so the path carries its trailing separator.
				if(DownloadEnv.getInstance().getHost().getCustomDownloadDir() == null){
					path = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + DownloadEnv.getInstance().getHost().getPackageName() + File.separator;
				}else{
					path = DownloadEnv.getInstance().getHost().getDownloadPath();
				}
				// The file on disk is renamed before the stored record; the in-memory name changes
				// and the prompt closes only when both succeed.
				boolean fileRet = com.tormetra.publiccode.util.FileUtils.renameFile(path + item.getFileName(), path + renameRet);
				String url = item.getUrl();
				boolean dbRet = downloadDao.updateFileName(url, renameRet);
				if(fileRet && dbRet){
					item.setFileName(renameRet);
					adapter.notifyDataSetChanged();
					renameDialog.dismiss();

				}
			}else{
				// For video tasks only the stored record and the in-memory name change; no file on
				// disk is renamed here. The in-memory name changes only when the update
				// succeeds.
				VideoTaskItem item = (VideoTaskItem)selectObject;
				String url = item.getUrl();
				boolean result = downloadDao.updateVideoFileName(url, renameRet);
				if(result){
					item.setFileName(renameRet);
					adapter.notifyDataSetChanged();
					renameDialog.dismiss();
				}
			}
		}else{
			renameDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_download_detail_iv:
        	// The icon is picked from the old direction before it flips, so going from false to
        	// true shows the up arrow and going back shows the down arrow.
        	if(sortDescending) {
        		ivArrow.setImageResource(R.drawable.activity_download_icon_down_array);
        	}else {
        		ivArrow.setImageResource(R.drawable.activity_download_icon_up_array);
        	}
          sortDescending = !sortDescending;
          // Re-sorts only with the tab that is checked; an empty list is left alone.
          if(items.size()>0){
          	if(rbDate.isChecked()){
          		sortByTime(sortDescending);
          	}else if(rbName.isChecked()){
          		sortByName(sortDescending);
          	}else if(rbSize.isChecked()){
          		sortBySize(sortDescending);
          	}
          }
        	break;
          case R.id.linear_select_download_shape:
        	shareSelected();
        	break;
          case R.id.linear_download_select_rename:
        	// Rename acts only when exactly one row is selected, and a second tap while the prompt
        	// is open is ignored so only one prompt exists at a time.
        	List<Object> renameList = adapter.getSelectedItems();
        	if(renameList.size() == 1) {
		      	  if(renameDialog != null && renameDialog.isShowing()) {
		      		return;
		      	  }
		      	  final Object item = renameList.get(0);
		      	  PromptDialog.Builder builder = new PromptDialog.Builder(DownloadDetailActivity.this);
		      		builder.setType(3);
		      	    // The chosen item is captured here, so the callback renames that object even
		      	    // if the selection changes while the prompt is open.
		      	    builder.setInputCallback((type,inputText)->onRenameResult(item, type, inputText));
		      		String txt;
		      		if(item instanceof DownloadEntity) {
		      			txt = ((DownloadEntity)item).getFileName();
		      		}else {
		      			VideoTaskItem task = (VideoTaskItem)item;
		      			txt = task.getFileName();
		      		}
		      		builder.setDefaultText(txt);
		      		renameDialog = builder.build();
		      		renameDialog.show();
        	}
        	break;
          case R.id.linear_download_select_all:
        	// The returned flag is passed both as "has selection" and "all selected", and
        	// singleSelect is false, so rename is drawn in the inactive colour after select-all.
        	boolean  selectAllRet = adapter.toggleSelectAll();
        	updateSelectAllState(selectAllRet, selectAllRet, false, adapter.hasUndownloaded());
        	break;
          case R.id.linear_download_cancel:
        	// hasSelection is set only by updateSelectAllState, so delete does nothing until a
        	// selection report has arrived.
        	if(hasSelection){
        	    adapter.confirmDeleteSelected();
        	}
        	break;
          case R.id.linear_download_option_main:
        	// Leaves select mode from the bottom bar, the same way the back paths do.
        	clearSelection();
        	if(rbName.isChecked()) {
        		sortByName(sortDescending);
          	}
        	break;
          default:
        	break;
         }
	}

	/**
	 * Sorts by DownloadEntity.lastTimestamp or VideoTaskItem download time; any other object
	 * counts as 0. The adapter is notified only if it exists, which matters because initViews
	 * sorts before creating it.
	 */
	private void sortByTime(boolean descending) {
		if(items!=null){
			if(items.size()>0){
				Collections.sort(items, (Object o1, Object o2)->{
					long time1 = 0,time2 =0;
					if(o1 instanceof DownloadEntity){
						time1 = ((DownloadEntity) o1).lastTimestamp ;
					}else if(o1 instanceof VideoTaskItem){
						time1 = ((VideoTaskItem) o1).getDownloadTime();
					}

					if(o2 instanceof DownloadEntity){
						time2 = ((DownloadEntity) o2).lastTimestamp ;
					}else if(o2 instanceof VideoTaskItem){
						time2 = ((VideoTaskItem) o2).getDownloadTime();
					}


					// The long difference is reduced to -1, 0 or 1 before the int cast; a raw cast
					// would lose the sign, as a difference of 4294967296 would become 0. With
					// times 100 and 200 the result is 1, so the 200 entry comes first when not
					// descending.
					long diff = time2 - time1;
					if (diff > 0) {
						diff = 1;
					} else  if (diff < 0) {
						diff =-1;
					}
					int ret = (int) (descending?-diff:diff);
					return ret;
				});
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}


	}

	/**
	 * Compares file names with String.compareTo, which is case-sensitive; objects of neither type
	 * get an empty name.
	 */
	private void sortByName(boolean descending) {
		if(items!=null){
			if(items.size()>0){
				Collections.sort(items, (Object o1, Object o2)->{
					String time1 = "",time2 =  "";
					if(o1 instanceof DownloadEntity){
						time1 =  ((DownloadEntity) o1).FileName;
					}else if(o1 instanceof VideoTaskItem){
						time1 = ((VideoTaskItem) o1).getFileName();
					}

					if(o2 instanceof DownloadEntity){
						time2 = ((DownloadEntity) o2).FileName;
					}else if(o2 instanceof VideoTaskItem){
						time2 = ((VideoTaskItem) o2).getFileName();
					}


					// Reversed operands: for "a" and "b" the result is positive, so "b" comes
					// first when not descending.
					int diff = time2.compareTo(time1);
					return descending ? -diff : diff;
				});
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Same shape as sortByTime, using DownloadEntity.totalSize or the video task's download size,
	 * with the same clamping before the int cast.
	 */
	private void sortBySize(boolean descending) {
		if(items!=null){
			if(items.size()>0){
				Collections.sort(items, (Object o1, Object o2)->{
					long time1 = 0,time2 =0;
					if(o1 instanceof DownloadEntity){
						time1 = ((DownloadEntity) o1).totalSize ;
					}else if(o1 instanceof VideoTaskItem){
						time1 = ((VideoTaskItem) o1).getDownloadSize();
					}

					if(o2 instanceof DownloadEntity){
						time2 = ((DownloadEntity) o2).totalSize ;
					}else if(o2 instanceof VideoTaskItem){
						time2 = ((VideoTaskItem) o2).getDownloadSize();
					}

					long diff = time2 - time1;
					if (diff > 0) {
						diff = 1;
					} else  if (diff < 0) {
						diff =-1;
					}
					int ret = (int) (descending?-diff:diff);
					return ret;
				});
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	
    /**
     * Only a single DownloadEntity can be shared, from the folder it is found in, through the
     * FileProvider authority "<package>.fileprovider". Video tasks get a toast instead, and more
     * than one selection gets a different toast.
     */
    private void shareSelected() {
     List<Object> list = adapter.getSelectedItems();
     if(list == null) return;
     if(hasSelection) {
    	 if(list.size()>1){
    		 Toast.makeText(this, "单次只能分享一个文件", Toast.LENGTH_SHORT).show();
    	 }else if(list.size()==1){
    		 Object item = list.get(0);
    		 if(item instanceof DownloadEntity){
    		    DownloadEntity download = (DownloadEntity)item;
    		    String fileName = download.getFileName();
    		    File file = getDownloadedFile(fileName);
    		    // When the file is in neither known folder, the path falls back to saveDir plus
    		    // the name.
    		    DeviceUtils.shareFile(this, fileName, file != null ? file.getAbsolutePath() : saveDir + fileName, getPackageName()+".fileprovider");
    		}else{
				Toast.makeText(this, "暂不支持分享该文件", Toast.LENGTH_SHORT).show();
			}
    	 }
     }
    }

    
    /**
     * Shows or hides the bottom action bar together with its share and rename entries; this is the
     * visual state the back handlers test to detect select mode.
     */
    private void setOptionsVisible(boolean visible) {
    	if(visible) {
    		optionMain.setVisibility(View.VISIBLE);
    		optionHome.setVisibility(View.VISIBLE);
    		selectShare.setVisibility(View.VISIBLE);
    		selectRename.setVisibility(View.VISIBLE);
    	}else {
    		optionMain.setVisibility(View.GONE);
    		optionHome.setVisibility(View.GONE);
    		selectShare.setVisibility(View.GONE);
    		selectRename.setVisibility(View.GONE);
    	}
    }

	
    /**
     * Recolours the bottom actions and stores hasSelect into hasSelection, which gates share and
     * delete. When BrowserApplication.isNightMode is set, the *_night colours are used.
     */
    private void updateSelectAllState(boolean hasSelect, boolean selectAllResult, boolean singleSelect, boolean containsUnExist) {
    	String selectAllStr = selectAllResult?"取消全选":"全选";
    	selectAll.setText(selectAllStr);
    	selectAll.setTextColor(getResources().getColor(BrowserApplication.isNightMode?R.color.gray_font_color_night:com.tormetra.publiccode.R.color.tv_title_color));
    	
    	// containsUnExist comes from hasUndownloaded over all rows on select-all, or from the
    	// selected rows in the adapter's report. When it is set, share and rename are greyed and
    	// made unclickable whatever the selection is.
    	if(containsUnExist) {
    		int shareColor,renameColor;
    		if(BrowserApplication.isNightMode) {
    			renameColor = getResources().getColor(!containsUnExist?R.color.gray_font_color_night:R.color.gray_icon_color_night);
    			shareColor = renameColor;
    		}else {
    			renameColor = getResources().getColor(!containsUnExist?com.tormetra.publiccode.R.color.tv_title_color:com.tormetra.publiccode.R.color.download_tv_shape_n);
    			shareColor = renameColor;
    		}
    		
    		selectShare.setTextColor(shareColor );
    		selectRename.setTextColor(renameColor);
    		selectShare.setClickable(false);
    		selectRename.setClickable(false);
    	}else {
    		int shareColor,renameColor;
    		if(BrowserApplication.isNightMode) {
    			shareColor = getResources().getColor(hasSelect?R.color.gray_font_color_night:R.color.gray_icon_color_night);
    			renameColor = getResources().getColor(singleSelect?R.color.gray_font_color_night:R.color.gray_icon_color_night);
    		}else {
    			shareColor = getResources().getColor(hasSelect?com.tormetra.publiccode.R.color.tv_title_color:com.tormetra.publiccode.R.color.download_tv_shape_n);
    			renameColor = getResources().getColor(singleSelect?com.tormetra.publiccode.R.color.tv_title_color:com.tormetra.publiccode.R.color.download_tv_shape_n);
    		}
    		selectShare.setTextColor(shareColor);
    		selectRename.setTextColor(renameColor);
    		selectShare.setClickable(true);
    		selectRename.setClickable(true);
    	}
    	
    	// Delete is coloured only by whether anything is selected, independent of missing files.
    	int deleteColor = BrowserApplication.isNightMode?getResources().getColor(hasSelect?R.color.gray_font_color_night:R.color.gray_icon_color_night):
    		getResources().getColor(hasSelect?com.tormetra.publiccode.R.color.tv_title_color:com.tormetra.publiccode.R.color.download_tv_shape_n);
    	cancelButton.setTextColor(deleteColor );		
    	hasSelection = hasSelect;
    }
	
    /**
     * Leaves select mode and resets the select flag on every row. selectedItems itself is emptied
     * when rows rebind with select mode off, since setItems triggers a full rebind.
     */
    private void clearSelection() {
        adapter.setSelectMode(false);
        for(Object object:items){
        	if(object instanceof DownloadEntity){
				((DownloadEntity)object).setSelect(false);
			}else{
				((VideoTaskItem)object).setSelect(false);
        	}
		}
        adapter.setItems(items);
        setOptionsVisible(false);
	}

	/**
	 * Wires views and the adapter. It needs context already set, because the layout manager and
	 * the adapter's inflater are built from it.
	 */
	private void initViews() {
    	findViewById(R.id.backLay).setOnClickListener(v->onBackClicked(v));
      // Same app-folder path that getDownloadedFile checks first, with a trailing separator so a
      // file name can be appended.
      saveDir = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator+ AppConstants.packageNameKey + File.separator;

      // The extra is cast to ArrayList; when it is missing, items becomes null and the null checks
      // in the sorts and in getItemCount cover it.
      items = (ArrayList<Object>) getIntent().getSerializableExtra("arrayList");
      // Initial order is by time with the default direction, newest first; the adapter does not
      // exist yet, so no notify happens.
      sortByTime(sortDescending);
      categoryName = getIntent().getStringExtra("categryName");
      rbDate = findViewById(R.id.activity_download_detail_top_data_rb);
      rbName = findViewById(R.id.activity_download_detail_top_name_rb);
      rbSize = findViewById(R.id.activity_download_detail_top_size_rg);
        ivArrow = findViewById(R.id.activity_download_detail_iv);
        ivArrow.setOnClickListener(this);
        recyclerView = findViewById(R.id.activity_download_detail_recyclerView);
        topRadioGroup = findViewById(R.id.activity_download_detail_top_rg);
        topRadioGroup.setOnCheckedChangeListener((g,checkedId)->onSortChanged(g, checkedId));


      line1 = findViewById(R.id.activity_download_detail_line1);
      line2 = findViewById(R.id.activity_download_detail_line2);
      LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setLayoutManager(layoutManager);
      adapter = new DownloadAdapter(items);
      // The adapter calls onSplashFinished when select mode starts and onSplashResult with the
      // selected count and whether every row is selected.
      adapter.setListener(new SplashListener() {
                            @Override
                            public void onSplashFinished() {
								setOptionsVisible(true);
							}

                            @Override
                            public void onSplashResult(int result, boolean data) {
								//检查是否包含未下载的项目
								boolean containsUndownloaded = false;
								// Scans only the selected rows and stops at the first one whose
								// file cannot be found, either in the two download folders or in
								// the video cache.
								List<Object> selectedItems = adapter.getSelectedItems();
								//遍历每个选中项并检查是否已下载
								for(Object item : selectedItems) {
									if(item instanceof DownloadEntity) {
					                	DownloadEntity download = (DownloadEntity)item;
					                	  File file = getDownloadedFile(download.FileName);
					                	  if(file == null) {
										containsUndownloaded = true;
										break;
					                	  }
					                }else {
						            	  File file = DownloadVideoUtil.findCachedVideoFile((VideoTaskItem)item);
						            	  if(file == null) {
										containsUndownloaded = true;
										break;
						            	  }
					                }
								}
								
                              // A count above 0 enables share and delete; rename counts as active
                              // only when exactly one row is selected.
                              updateSelectAllState(result>0, data, adapter.getSelectedItems().size()==1, containsUndownloaded);
															}
						}
			);
      recyclerView.setAdapter(adapter);
      setTitleText(TextUtils.isEmpty(categoryName)?"":categoryName);
      noTaskView = findViewById(R.id.download_no_task_rl);
      // With no rows the list is hidden and the empty view shown; the bottom bar stays hidden
      // because optionHome is set to GONE just below.
      if(items==null || items.size()==0) {
    	      recyclerView.setVisibility(View.GONE);
          noTaskView.setVisibility(View.VISIBLE);
      }
		optionMain = findViewById(R.id.linear_download_option_main);
		optionMain.setOnClickListener(this);
		optionHome = findViewById(R.id.linear_download_option_home);
		optionHome.setOnClickListener(this);
		optionHome.setVisibility(View.GONE);
		selectShare = findViewById(R.id.linear_select_download_shape);
		selectShare.setOnClickListener(this);
		selectRename = findViewById(R.id.linear_download_select_rename);
		selectRename.setOnClickListener(this);
		selectAll = findViewById(R.id.linear_download_select_all);
		selectAll.setOnClickListener(this);
		cancelButton = findViewById(R.id.linear_download_cancel);
		cancelButton.setOnClickListener(this);
    
	}

	@Override
	protected void onCreate(Bundle ns) {
		
		super.onCreate(ns);
    // Without a database the method returns before initViews, leaving views, adapter and the
    // download store unset.
    database = DatabaseManager.getInstance(this).getDatabase();
    if (database == null) {
      return;
    }
    downloadDao = new DownloadStore(database, this);
		context = this;
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // While the bottom bar is not GONE, the back key only leaves select mode and is consumed;
	  // otherwise RESULT_OK is set before the default handling finishes the screen.
	  if(optionHome!=null && optionHome.getVisibility() != View.GONE && keyCode == KeyEvent.KEYCODE_BACK) {
		  clearSelection();
      if(rbName.isChecked()){
        sortByName(sortDescending);
      }
		  return true;
	  }
    setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}


  /**
   * Binds both row types and owns select mode. It shares the activity's selectedItems and calls
   * back into the activity for file lookup, the empty view and the download store.
   */
  private class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {
		private List<Object> items;
		private LayoutInflater inflater;

		private SplashListener listener;
		/**
		 * Drives checkbox visibility on bind; the click handlers use that visibility, not this
		 * flag, to decide between open and toggle.
		 */
		private boolean selectMode = false;
		private void setListener(SplashListener listener) {
			this.listener = listener;
		}

		private DownloadAdapter(List<Object> items) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

    /**
     * 文件已删除提示
     */
    private void showDeletedDialog(Object o, int pos) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setCancelable(false);
      final AlertDialog dialog = builder.create();
      dialog.show();
      Window window = dialog.getWindow();
      window.setGravity(Gravity.CENTER);
      window.setContentView(R.layout.activity_download_deleted_dialog);

      ImageView cancelView = window.findViewById(R.id.dialog_ok_cancel_flag_iv);
      TextView titleView = window.findViewById(R.id.activity_download_dialog_title_tv);
      titleView.setText("文件已删除");

      TextView reDownLoadView = window.findViewById(R.id.activity_download_dialog_redownload);
      reDownLoadView.setText("重新下载");
      TextView deleteView = window.findViewById(R.id.activity_download_dialog_delete);
      deleteView.setText("删除");

      cancelView.setOnClickListener(v -> {
                dialog.cancel();
                }
      );

      // The position captured at bind time is passed on, and removeAt later drops the row at that
      // index.
      reDownLoadView.setOnClickListener(v->redownloadItem(o,pos,dialog,v));

      deleteView.setOnClickListener(v-> deleteFromDialog(o,pos,dialog,v));
    }

        /**
         * Opens a confirmation only when something is selected. On confirm every row is offered to
         * deleteItem, which skips unselected ones.
         */
        private void confirmDeleteSelected() {
            if(selectedItems.size() > 0) {

                ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        try{
                            int len = items.size();
                            // Walks from the end so removing a row does not shift the indexes
                            // still to be visited.
                            for(int i = len-1;i>=0;i--){
                                Object object = items.get(i);
                                deleteItem(object);
							}
							notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                },R.style.ConfirmDialogStyle);
                confirmDialog.setHeaderText(context.getString(R.string.confirm_dismiss_selected_download));
                confirmDialog.setCancelText("取消");
                confirmDialog.setConfirmText("确认");
                confirmDialog.setCancelable(true);
                confirmDialog.show();
                confirmDialog.showResult();

            }
        }

        /**
         * For a selected row, removes the store record, the file from both download folders and
         * the row itself; unselected rows return at once. Video rows also have their task deleted
         * from VideoDownloadManager.
         */
        private void deleteItem(Object object) {
			try{
                if(object instanceof DownloadEntity){
                	DownloadEntity downloadEntity = (DownloadEntity) object;
                	if(!downloadEntity.isSelect()){
                		return;
              }

              downloadDao.deleteFileTask((DownloadEntity) object);
              FileUtils.deleteFile(
                  AppConstants.sdcardPath + AppConstants.appFolderName + File.separator
                      + AppConstants.packageNameKey + File.separator, downloadEntity.FileName);
              FileUtils.deleteFile(BrowserApplication.savedResult + AppConstants.downloadPath,
                  downloadEntity.FileName);
							items.remove(object);
						}else{
                	VideoTaskItem task = (VideoTaskItem)object;
					if(!task.isSelect()){
						return;
					}
              downloadDao.deleteVideoTask((VideoTaskItem) object);
							items.remove(object);
              VideoDownloadManager.getInstance().deleteVideoTask(task);
            }
            // When the last row goes, the empty view replaces the list and the bottom bar is
            // hidden.
            if (items == null || items.size() == 0) {
              recyclerView.setVisibility(View.GONE);
              noTaskView.setVisibility(View.VISIBLE);
              setOptionsVisible(false);

            }
          	// Runs after every deleted row, turning off the stored download notice flag.
          	PreferenceStore.setShowDownloadNotice(context, false);
		  	}catch (Exception e){
        e.printStackTrace();
		  	}
	  	}
		private List<Object> getSelectedItems() {
			return selectedItems;
		}
		/**
		 * Checkbox hidden means normal mode: an existing file opens, a missing one offers the
		 * deleted dialog. Otherwise the tap toggles selection; with 3 rows and one already
		 * selected, checking a second reports (2, false).
		 */
		private void onEntityClick(DownloadViewHolder holder, DownloadEntity entity, int position, View v) {
			if(holder.checkBox.getVisibility() == View.GONE) {
				File file = getDownloadedFile(entity.FileName);
				if(file != null) {
					FileUtils.openFile(context, file, entity);
				} else {
					showDeletedDialog(entity, position);
				}
			}else {
				boolean isChecked = holder.checkBox.isChecked();
				holder.checkBox.setChecked(!isChecked);
				entity.setSelect(!isChecked);
				if(isChecked) {
					selectedItems.remove(entity);
				}else {
					selectedItems.add(entity);
				}
				listener.onSplashResult(selectedItems.size(), selectedItems.size()==items.size());
			}
		}
	
		/**
		 * Only the first long-press enters select mode, selects that row and rebinds so checkboxes
		 * appear; later long-presses are consumed with no change.
		 */
		private boolean onEntityLongClick(DownloadEntity entity, View v) {
			if(!selectMode) {
				selectMode = true;
				entity.setSelect(true);
				selectedItems.add(entity);
				listener.onSplashFinished();
				listener.onSplashResult(selectedItems.size(), selectedItems.size()==items.size());
				notifyDataSetChanged();
			}
			return true;
	
		}
		/**
		 * Same pattern as onEntityClick, but the file comes from the video cache and playback
		 * opens full screen with its absolute path.
		 */
		private void onVideoClick(DownloadViewHolder holder,VideoTaskItem task,int position,View v) {
			if(holder.checkBox.getVisibility() == View.GONE) {
				File file = DownloadVideoUtil.findCachedVideoFile(task);
				if(file != null) {
					VideoFullScreenPlayActivity.startFromTaskItem(context, task, file.getAbsolutePath());
				}else {
					showDeletedDialog(task, position);
				}
			}else {
				boolean isChecked = holder.checkBox.isChecked();
				holder.checkBox.setChecked(!isChecked);
				task.setSelect(!isChecked);
				if(isChecked) {
					selectedItems.remove(task);
				}else {
					selectedItems.add(task);
				}
				listener.onSplashResult(selectedItems.size(), selectedItems.size()==items.size());
			}
		}
		private boolean onVideoLongClick(VideoTaskItem task,View v) {
			if(!selectMode) {
				selectMode = true;
				task.setSelect(true);
				selectedItems.add(task);
				listener.onSplashFinished();
				listener.onSplashResult(selectedItems.size(), selectedItems.size()==items.size());
				notifyDataSetChanged();
			}
			return true;
		}
		/**
		 * Removes by index and rebinds everything; the index is the one captured when the row was
		 * bound, and an out-of-range index is caught and logged.
		 */
		private void removeAt(int position) {
			try {
				items.remove(position);
				this.notifyDataSetChanged();

				if(items==null || items.size()==0) {

					recyclerView.setVisibility(View.GONE);
					noTaskView.setVisibility(View.VISIBLE);
					setOptionsVisible(false);

				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
    /**
     * Deletes the store record (and for video rows the VideoDownloadManager task too) but no file
     * on disk, removes the row, closes the dialog and broadcasts a "refresh_notice" action.
     */
    private void deleteFromDialog(Object object, int pos, AlertDialog dialog, View v) {
			try {
				if(object instanceof DownloadEntity) {
					DownloadEntity entity = (DownloadEntity) object;
					downloadDao.deleteFileTask(entity);
				}else {
					VideoTaskItem task = (VideoTaskItem) object;
					VideoDownloadManager.getInstance().deleteVideoTask(task);
					downloadDao.deleteVideoTask((VideoTaskItem) object);
				}
				removeAt(pos);
	  	  		PreferenceStore.setShowDownloadNotice(context, false);
	  	  		dialog.cancel();
	  	  		Intent intent = new Intent();
	  	  		intent.setAction("refresh_notice");
	  	  		sendBroadcast(intent);
			} catch (Exception e) {
	  	  		e.printStackTrace();
			}

      }

		/**
		 * Plain downloads are handed off by a broadcast carrying the entity; video tasks are
		 * deleted and started again directly. Either way the row leaves this list and the dialog
		 * closes.
		 */
		private void redownloadItem(Object object, int pos, AlertDialog dialog, View v) {
			try {
			if(object instanceof DownloadEntity) {
				String reDownload = "download_file_redownload_qpbrowser";
				DownloadEntity entity = (DownloadEntity) object;
				Intent download = new Intent(reDownload);
				download.putExtra("downloadEntity", entity);
				context.sendBroadcast(download);
			}else {
				VideoTaskItem task = (VideoTaskItem) object;
				VideoDownloadManager.getInstance().deleteVideoTask(task);
				VideoDownloadManager.getInstance().startDownload(task);

			}

				removeAt(pos);
	  			PreferenceStore.setShowDownloadNotice(context, false);
	  			dialog.cancel();
			}catch (Exception e) {
	  			e.printStackTrace();
			}

      }
		public void setSelectMode(boolean selectMode) {
			this.selectMode = selectMode;
		}
		/**
		 * True as soon as any row, selected or not, lacks its file; an empty or all-present list
		 * gives false.
		 */
		public boolean hasUndownloaded() {
			for(Object item : items) {
				if(item instanceof DownloadEntity) {
	            	DownloadEntity download = (DownloadEntity)item;
	                 File file = getDownloadedFile(download.FileName);
	                 if(file == null) {
		                 return true;
	                 }
	            }else {
	            	  File file = DownloadVideoUtil.findCachedVideoFile((VideoTaskItem)item);
	            	  if(file == null) {
		                 return true;
	            	  }
	            }
			}
			return false;
		}
		/**
		 * Selects all unless every row is already selected. With 2 of 5 selected the result is
		 * true and all five are marked; with 5 of 5 it is false and all are unmarked.
		 */
		public boolean toggleSelectAll(){
			boolean selectAllResult = (selectedItems.size()==items.size())?false:true;
			// selectedItems is refilled with every row either way; with select mode on, rebinding
			// then drops the rows whose flag is false.
			selectedItems.clear();
			for(Object item:items){
				if(item instanceof DownloadEntity){
					DownloadEntity download = (DownloadEntity)item;
					download.setSelect(selectAllResult);
					selectedItems.add(download);
				}else{
					VideoTaskItem task = (VideoTaskItem)item;
					task.setSelect(selectAllResult);
					selectedItems.add(task);
				}
			}
			notifyDataSetChanged();
			return selectAllResult;
		}
		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		/**
		 * Fills name, missing-file label, date, time and size for either row type and attaches
		 * click handlers that capture this position.
		 */
		@Override
		public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
			Object item = items.get(position);
			if (item instanceof DownloadEntity) {
				DownloadEntity download = (DownloadEntity) item;
				holder.nameText.setText(download.FileName);

        File file = getDownloadedFile(download.FileName);
        if (file == null) {
          holder.deletedText.setVisibility(View.VISIBLE);
          holder.deletedText.setText("已删除");
				}else{
          holder.deletedText.setVisibility(View.GONE);
        }

				// The stored timestamp is divided by 1000 before formatting, so the formatters get
				// seconds.
				String dateText = TimeFormatUtil.formatDate(download.lastTimestamp / 1000);
				holder.timeText.setText(dateText);
				String timeText = TimeFormatUtil.formatTime(download.lastTimestamp / 1000);
				holder.dateText.setText(timeText);
        holder.sizeText.setText(BrowserUtils.formatFileSize(download.totalSize));
				int imageResId = 0;

        // APK rows try to show the package icon from the app folder, then from the download
        // folder, and fall back to a fixed drawable; other types map by extension to icons, with
        // icon_other as the default.
        if (MediaFileUtil.isApkFile(download.FileName)) {
          String apkFilePath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator
              + AppConstants.packageNameKey + File.separator + download.FileName;
          String apkFilePath2 = BrowserApplication.savedResult + AppConstants.downloadPath + download.FileName;
          Drawable apkIcon = FileUtils.getApkIcon(context, apkFilePath);
          Drawable apkIcon2 = FileUtils.getApkIcon(context, apkFilePath2);
          if (apkIcon != null) {
            holder.icon.setImageDrawable(apkIcon);
          } else if (apkIcon2 != null) {
            holder.icon.setImageDrawable(apkIcon2);
          } else {
            holder.icon.setImageResource(R.drawable.browser_download_icon_user_car);
          }
        } else {
          if (download.FileName.endsWith(".txt")) {
              imageResId = R.drawable.icon_txt;
          } else if (MediaFileUtil.isAudioFile(download.FileName)) {
              imageResId = R.drawable.icon_music;
          } else if (MediaFileUtil.isVideoFile(download.FileName)) {
              imageResId = R.drawable.icon_video;
          } else if (download.FileName.endsWith(".rar")) {
              imageResId = R.drawable.rar_icon;
          } else if (download.FileName.endsWith(".zip")) {
              imageResId = R.drawable.zip_icon;
          } else if (download.FileName.endsWith(".pdf")) {
              imageResId = R.drawable.pdf_icon;
          } else if (download.FileName.endsWith(".xls") || download.FileName.endsWith(".xlsx")) {
              imageResId = R.drawable.excel_icon;
          } else if (download.FileName.endsWith(".doc") || download.FileName.endsWith(".docx")) {
              imageResId = R.drawable.word_icon;
          } else if (download.FileName.endsWith(".ppt") || download.FileName.endsWith(".pptx")) {
              imageResId = R.drawable.excel_icon_copy;
          } else {
              imageResId = R.drawable.icon_other;
          }
        }

        // APK rows leave imageResId at 0, so the icon already set above is not overwritten.
        if (imageResId != 0) {
          holder.icon.setImageResource(imageResId);
        }

				holder.itemLayout.setOnClickListener(v->onEntityClick(holder,download, position, v));

				holder.itemLayout.setOnLongClickListener((v)->onEntityLongClick(download,v));
				int vis = selectMode?View.VISIBLE:View.GONE;
				holder.checkBox.setVisibility(vis);
				boolean isSelected = download.isSelect();
				holder.checkBox.setChecked(isSelected);
				// Binding also tidies the shared selection: outside select mode it is emptied, and
				// in select mode this row is dropped if its flag is false.
				if(selectedItems.size()>0) {
					if(!selectMode) {
						selectedItems.clear();
					}else {
						if(!isSelected) {
							selectedItems.remove(download);
						}
					}
				}
			}else if(item instanceof VideoTaskItem) {
				VideoTaskItem task = (VideoTaskItem)item;
				holder.nameText.setText(task.getFileName());
				File file = DownloadVideoUtil.findCachedVideoFile(task);
				if(file==null) {
					holder.deletedText.setVisibility(View.VISIBLE);
					holder.deletedText.setText("已删除");
				}else {
					holder.deletedText.setVisibility(View.GONE);
				}
				String dateText = TimeFormatUtil.formatDate(task.getDownloadTime() /1000);
				holder.timeText.setText(dateText);
				String timeText = TimeFormatUtil.formatTime(task.getDownloadTime()/1000);
				holder.dateText.setText(timeText);
				holder.sizeText.setText(BrowserUtils.formatFileSize(task.getDownloadSize()));
				// The URL is lower-cased and cut at the first "?", so a path like "a/b.MP3?t=1"
				// becomes "a/b.mp3" and gets the music icon; all other videos get the video icon.
				String url = task.getUrl().toLowerCase().split("\\?")[0];
				if(url.endsWith(".mp3")){
					holder.icon.setImageResource(R.drawable.icon_music);
				}else{
					holder.icon.setImageResource(R.drawable.icon_video);
				}
				holder.itemLayout.setOnClickListener(v->onVideoClick(holder, task, position, v));
				
				holder.itemLayout.setOnLongClickListener((v)->onVideoLongClick(task,v));
				int vis =selectMode?View.VISIBLE:View.GONE;
				holder.checkBox.setVisibility(vis);
				boolean isSelected = task.isSelect();
				holder.checkBox.setChecked(isSelected);
				if(selectedItems.size()>0) {
					if(!selectMode) {
						selectedItems.clear();
					}else {
						if(!isSelected) {
							selectedItems.remove(task);
						}
					}
				}
			}
		}

		@NonNull
		@Override
		public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Inflated with no parent, so the row's own root layout parameters from the XML are
			// not applied against the RecyclerView.
			View view = inflater.inflate(R.layout.download_detail_item_layout, null);
			return new DownloadViewHolder(view);
		}

		/**
		 * Swaps the backing list and rebinds every row; clearSelection passes the same list, so
		 * this mainly forces the rebind.
		 */
		public void setItems(List<Object> list) {
			this.items = list;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the views of one row, looked up once when the row is created.
	 */
	class DownloadViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout itemLayout;
		CheckBox checkBox;
		ImageView icon;
		TextView nameText;
		TextView timeText; // 日期
		TextView dateText; // 时间
		TextView sizeText;
		TextView deletedText;

		public DownloadViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.download_detail_item_layout_rl);
			checkBox = itemView.findViewById(R.id.download_detail_item_layout_cb);
			icon = itemView.findViewById(R.id.download_detail_item_layout_iv);
			nameText = itemView.findViewById(R.id.download_detail_item_layout_tv_name);
			timeText = itemView.findViewById(R.id.download_detail_item_layout_tv_time);
			dateText = itemView.findViewById(R.id.download_detail_item_layout_tv_data);
			sizeText = itemView.findViewById(R.id.download_detail_item_layout_tv_size);
			deletedText = itemView.findViewById(R.id.download_detail_item_layout_tv_deleted);
		}
	}

		}
