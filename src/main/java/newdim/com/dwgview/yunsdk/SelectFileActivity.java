/*
 * Lets the user browse external storage and tick files, then returns the ticked absolute paths as
 * a string list extra under KEY_FILES with result code RESULT_CODE. FileAdapter lists the folder
 * held in mCurrentFilePath, filtered and sorted. Tapping a folder row or pressing back calls
 * setPath to move down or up, and each setPath rewrites the mCurrentFilePath that getCount and
 * onBackPressed read. Checkbox clicks edit mChoiseFile. The adapter redraws ticks from that list,
 * and the button handler sends it back. Backing out at the storage root returns an empty list
 * instead.
 */
package newdim.com.dwgview.yunsdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.ConfigFileManager;
import newdim.com.dwgview.untils.NSLog;

public class SelectFileActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private static final String TAG = "SelectFileActivity";

    /**
     * Sent as the result code on both exits, and the caller matches on this value rather than
     * RESULT_OK.
     */
    public static int RESULT_CODE = 123;
    public static final String KEY_FILES = "files";

    FileAdapter mFileAdapter;
    private ListView mListView;
    private Button mButton;

    /**
     * Extension list from the "ext" extra. A null or empty value means setPath filters by no
     * extension.
     */
    private String mIntentFileExt = "";

    /**
     * 是不是单选
     */
    private boolean isCheckSing = false;

    /**
     * Absolute path of the folder on screen. Only FileAdapter.setPath writes it.
     */
    private String mCurrentFilePath;

    /**
     * 选择的文件
     */
    private ArrayList<String> mChoiseFile = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        Intent intent = getIntent();
        if (intent != null){
            try {
                mIntentFileExt = intent.getStringExtra("ext");
                // This is reached whenever getIntent returns non-null, even without an "ext"
                // extra, so picking becomes single-choice and the button text changes below.
                isCheckSing = true;
            }catch (Exception e){}
        }
        mListView = (ListView) findViewById(R.id.select_file_list);
        mFileAdapter = new FileAdapter();
        mListView.setAdapter(mFileAdapter);
        // Browsing starts at the external storage root, the same path onBackPressed treats as the
        // top level.
        mFileAdapter.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());

        mListView.setOnItemClickListener(this);
        mButton = (Button) findViewById(R.id.do_select);
        mButton.setOnClickListener(this);

        if (isCheckSing){
            mButton.setText("上传");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // The row's ViewHolder keeps the File bound in getView. Plain-file rows do nothing here,
        // because ticking goes through the checkbox listener.
        File f = ((ViewHolder)convertView.getTag()).mCurrentFile;
        if (f != null && f.isDirectory()){
            mFileAdapter.setPath(f.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        NSLog.e(TAG, "onBackPressed " + mCurrentFilePath);
        File curPath = new File(mCurrentFilePath);
        String parentFile = curPath.getParent();
        // The paths are compared as strings, so the root must equal the exact absolute path that
        // setPath stored.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(mCurrentFilePath)){
            Intent intent = new Intent();
            intent.putStringArrayListExtra(KEY_FILES,new ArrayList<String>());
            setResult(RESULT_CODE, intent);
            finish();
        }else {
            mFileAdapter.setPath(parentFile);
        }

    }
    class ViewHolder{
        ImageView mIcon;
        TextView mFileName;
        TextView mFileSize;
        CheckBox mCheckBox;
        File mCurrentFile;
    }
    /**
     * Rows come from the File array of the current folder. getCount returns 0 until setPath has
     * stored a folder, so mList is not read before then.
     */
    private class FileAdapter extends BaseAdapter{

       File[] mList;
        /**
         * Position, reused as view id, of the ticked box in single-choice mode; -1 means none is
         * ticked.
         */
        private int checkedId = -1;
       LayoutInflater mInflater;

        FileAdapter(){
            mInflater = LayoutInflater.from(SelectFileActivity.this);
        }

        void setPath(String path){
            mCurrentFilePath = path;
            File file = new File(mCurrentFilePath);
            // Hidden entries and entries whose length() is 0 are dropped. When an extension list
            // is set, the name must also pass getExtensionName.
            mList = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (mIntentFileExt == null || mIntentFileExt.isEmpty()){
                        return !pathname.isHidden() && (pathname.length() != 0);
                    }
                    return !pathname.isHidden() && (pathname.length() != 0)
                            && getExtensionName(pathname.getName(), mIntentFileExt);
                }
                /**
                 * 判断文件扩展名是否在 ext 列出的扩展名中（不分大小写），没有扩展名的文件也接受
                 */
                public  boolean getExtensionName(String filename,String ext) {
                    if ((filename != null) && (filename.length() > 0)) {
                        int dot = filename.lastIndexOf('.');
                        // A dot at -1 means the name has no dot. A dot at the last index means the
                        // name ends with '.'. Both cases count as having no extension.
                        if ((dot <= -1) || (dot >= (filename.length() - 1))) {
                            return true;
                        }
                        // ext is split on runs of non-word characters, so "dwg, dxf" gives [dwg,
                        // dxf]. For "plan.DWG" the suffix after the last dot lowercases to "dwg",
                        // which is in that list.
                        if (Arrays.asList(ext.toLowerCase().split("\\W+")).contains(filename.substring(dot + 1).toLowerCase())){
                            return true;
                        }
                    }
                    return false;
                }
            });
            // A folder that can't be listed shows no rows.
            if (mList == null) {
                mList = new File[0];
            }
            // Folders come before files, and each group is ordered by name with case-sensitive
            // String.compareTo. So "B.dwg" sorts before "a.dwg".
            Arrays.sort(mList, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if (lhs.isDirectory() && rhs.isFile()) {
                        return -1;
                    } else if (lhs.isFile() && rhs.isDirectory()) {
                        return 1;
                    } else {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                }
            });
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // There are no rows when the stored path is empty or is no longer a directory, even if
            // mList still holds entries.
            if(!TextUtils.isEmpty(mCurrentFilePath)) {
                File _f = new File(mCurrentFilePath);
                if(_f.isDirectory())
                    return mList.length;
                else
                    return 0;
            }
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in the tag. Only a new row is inflated
            // and has its child views looked up.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.file_item, null);
                viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
                viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
                viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            File currentFile = mList[position];
            viewHolder.mIcon.setImageResource(currentFile.isDirectory() ? R.drawable.icon_folder : R.drawable.icon_file);
            viewHolder.mFileName.setText(currentFile.getName());
            if (currentFile.isDirectory()){
                viewHolder.mFileSize.setVisibility(View.GONE);
            }else{
                viewHolder.mFileSize.setVisibility(View.VISIBLE);
                viewHolder.mFileSize.setText(ConfigFileManager.FormetFileSize(currentFile.length()));
            }
            viewHolder.mCurrentFile = currentFile;

            viewHolder.mCheckBox.setVisibility(currentFile.isDirectory() ? View.INVISIBLE : View.VISIBLE);
            // Tick state is rebuilt from mChoiseFile on every bind, because a recycled row's box
            // may still show another file's state.
            viewHolder.mCheckBox.setChecked(mChoiseFile.contains(currentFile.getAbsolutePath()));
            // The absolute path rides in the tag, so the click handler adds or removes the right
            // entry.
            viewHolder.mCheckBox.setTag(currentFile.getAbsolutePath());
            // The position doubles as the view id, so the single-choice handler can find the
            // previously checked box with findViewById(checkedId).
            viewHolder.mCheckBox.setId(position);
            viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = null;
                    if (isCheckSing){
                        // In single-choice mode a new tick clears the list and unticks the box
                        // found by the previous id. mChoiseFile therefore holds at most one path.
                        if(((CheckBox)v).isChecked()){
                            mChoiseFile.clear();
                            if (checkedId != -1 ){
                                checkBox = (CheckBox) findViewById(checkedId);
                                if (checkBox != null){
                                    checkBox.setChecked(false);
                                }
                            }
                            checkedId = v.getId();
                            mChoiseFile.add((String) v.getTag());
                        }else {
                            checkedId = -1;
                            mChoiseFile.clear();
                            NSLog.e(TAG,"remove " + mChoiseFile.toString());
                        }
                    }else{
                        // In multi-choice mode each tick appends a path, and an untick removes the
                        // first equal path.
                        if(((CheckBox)v).isChecked()){
                            mChoiseFile.add((String) v.getTag());
                            NSLog.e(TAG,"Add " + mChoiseFile.toString());
                        }else {
                            mChoiseFile.remove((String) v.getTag());
                            NSLog.e(TAG,"remove " + mChoiseFile.toString());
                        }
                    }

                }
            });

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // With nothing ticked, a toast shows and the activity stays open.
        if (mChoiseFile == null || mChoiseFile.isEmpty()){
            Toast.makeText(this,"请选择文件！",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra(KEY_FILES,mChoiseFile);
        setResult(RESULT_CODE, intent);
        finish();
    }
}
