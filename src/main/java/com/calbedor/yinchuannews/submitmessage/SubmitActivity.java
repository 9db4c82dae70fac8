/*
 * Lets the user compose a submission of the kind given by the SubmitType extra: a Picture post
 * with title, text and up to three photos, or a text-only Message whose title is cut from its
 * content. Photos come from the camera or the media picker, are cropped square with Crop and
 * appended to mPhotoList, which the gallery adapter shows followed by an add tile. Submitting a
 * Picture post uploads the photos one after another by a recursive walk over an iterator, caching
 * each returned id in mPictureIDMap, and then SubmitMessageTask posts title, content and ids. The
 * ProgressDialog in mDlg spans upload and post and is dismissed when the post task reports success
 * or error.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.soundcloud.android.crop.Crop;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.util.ImageDownloader;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.MyApplication;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.SubmitFragment.SubmitType;
import com.calbedor.yinchuannews.submitmessage.tasks.SubmitMessageTask;
import com.calbedor.yinchuannews.submitmessage.tasks.UploadFileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SubmitActivity extends TRSFragmentActivity {
    public static final String EXTRA_TYPE = "type";
    /**
     * Length of the title cut from the content of a Message post, e.g. content "Road closed" gives
     * title "Road ".
     */
    public static final int SUBMIT_MESSAGE_TITLE_LEN = 5;
    public static final int REQUEST_PICK_IMAGE = 4001;
    public static final int REQUEST_TAKE_PHOTO = 4002;

    @InjectView(R.id.gallery) Gallery mGallery;
    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.content) TextView mContent;
    private SubmitType mType;
    private ProgressDialog mDlg;
    private int CorpForResutlCode = 1000;
    /**
     * Set by takePhoto just before the camera starts and read back when REQUEST_TAKE_PHOTO
     * returns, so the camera result is found by this path and not by the returned intent.
     */
    private String mPhotoPath;

    private interface OnUploadFileCompleteListener {
        void onUploadFileComplete(Map<String, String> filePathIDMap);
    }

    /**
     * Checked only when the add dialog is about to open.
     */
    private static final int MAX_UPLOAD_PICTURE_COUNT = 3;
    /**
     * Local paths of the chosen photos; this order is both the gallery order and the order of ids
     * sent with the post.
     */
    private List<String> mPhotoList = new LinkedList<String>();
    /**
     * Maps a local path to the id its upload returned; it outlives a single submit, so photos
     * uploaded on an earlier attempt are skipped on the next one.
     */
    private HashMap<String, String> mPictureIDMap = new HashMap<String, String>();
    /**
     * Always shows one more tile than there are photos: with two photos the count is 3, positions
     * 0 and 1 load the photos and position 2, whose item is null, shows the add icon.
     */
    private BaseAdapter mPhotoAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPhotoList.size() + 1;
        }

        @Override
        public String getItem(int position) {
            return position < getCount() - 1 ? mPhotoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imgView = null;
            // Every view this adapter creates is an ImageView, so a recycled view can be cast and
            // reused without building a new one.
            if(convertView != null) {
                imgView = (ImageView)convertView;
            } else {
                imgView = new ImageView(SubmitActivity.this);
                imgView.setLayoutParams(new Gallery.LayoutParams((int)getResources().getDimension(R.dimen.size74), (int)getResources().getDimension(R.dimen.size74)));
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final String filePath = getItem(position);
            if(filePath != null) {
                new ImageDownloader.Builder()
                        .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                        .build("file://" + filePath, imgView)
                        .start();
            } else {
                imgView.setImageResource(R.drawable.icon_add_picture);
            }
            return imgView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mType = (SubmitType) getIntent().getSerializableExtra(EXTRA_TYPE);

        setContentView(R.layout.submit_picture_editor);
        // Must follow setContentView, because the views are looked up in the layout just set.
        ButterKnife.inject(this);

        mGallery.setAdapter(mPhotoAdapter);
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Any tile before the last is a photo and offers delete or cancel; the last tile
                // starts adding a photo. Choosing cancel matches no case and only closes the
                // dialog.
                if(position < mGallery.getAdapter().getCount() - 1) {
                    new AlertDialog.Builder(SubmitActivity.this)
                            .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            removePhoto(position);
                                            break;
                                    }
                                }
                            })
                            .show();
                } else {
                    onBtnAddPictureClick(view);
                }
            }
        });

        updateView();
    }

    private void updateView() {
        // Both flags test for Picture, so a Message post hides the gallery and title and leaves
        // only the content field.
        boolean enableGallery = mType == SubmitType.Picture;
        boolean enableText = mType == SubmitType.Picture;

        mGallery.setVisibility(enableGallery ? View.VISIBLE : View.GONE);
        mTitle.setVisibility(enableText ? View.VISIBLE : View.GONE);
    }

    public static void show(Context context, SubmitType type) {
        Intent intent = new Intent(context, SubmitActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void initializeTopBar(TopBar topbar) {
        super.initializeTopBar(topbar);
        topbar.setRightIcon(R.drawable.icon_b_submit);
        topbar.setOnRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSubmitClick(v);
            }
        });
        topbar.setRightIcon(R.drawable.icon_ok_feedback);
        topbar.setOnRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSubmitClick(v);
            }
        });
    }

    public void onBtnAddPictureClick(View view) {
        if(mPhotoList.size() < MAX_UPLOAD_PICTURE_COUNT) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 2 (cancel) matches no case, so the dialog just closes.
                            switch (which) {
                                case 0:
                                    takePhoto();
                                    break;
                                case 1:
                                    pickPicture();
                                    break;
                            }
                        }
                    })
                    .show();
        } else {
            Toast.makeText(this, String.format("最多只能上传%s张图片哦. ", MAX_UPLOAD_PICTURE_COUNT), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position is used directly as a list index, which works because photo tiles sit at the
     * same positions as in mPhotoList and the add tile never reaches here.
     */
    private void removePhoto(int positon) {
        mPhotoList.remove(positon);
        mPhotoAdapter.notifyDataSetChanged();
    }

    public void onBtnSubmitClick(View view) {
        switch (mType) {
            case Message:
                onBtnSubmitMessageClick();
                break;
            case Picture:
                onBtnSubmitPictureClick();
                break;
        }
    }

    private void onBtnSubmitPictureClick() {
        // Checks run in order title, content, at least one photo; the first one that fails shows a
        // toast and stops the submit.
        String title = mTitle.getText().toString().trim();
        String content = mContent.getText().toString().trim();

        if(title.length() == 0) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
            mTitle.requestFocus();
        } else if(content.length() == 0) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
            mContent.requestFocus();
        } else if(mPhotoList.size() == 0) {
            Toast.makeText(this, "请选择要上传的图片", Toast.LENGTH_LONG).show();
        } else {
            // Not cancelable, so the user cannot leave the dialog while the uploads and post are
            // running.
            mDlg = new ProgressDialog(this);
            mDlg.setCancelable(false);
            mDlg.setMessage("发表中, 请耐心等待");
            mDlg.show();

            // A fresh iterator from the start of the list; uploadFile advances it one path per
            // step.
            Iterator<String> it = mPhotoList.iterator();
            uploadFile(it, 0, mPhotoList.size(), new OnUploadFileCompleteListener() {
                @Override
                public void onUploadFileComplete(Map<String, String> filePathIDMap) {
                    // Collects ids in mPhotoList order and skips photos with no id, e.g. three
                    // photos whose second upload failed give a list of two ids.
                    ArrayList<String> fidList = new ArrayList<String>();
                    for(String filePath : mPhotoList) {
                        String fid = filePathIDMap.get(filePath);
                        if(fid != null) {
                            fidList.add(fid);
                        }
                    }
                    // Sends the field text as typed, not the trimmed values checked above.
                    submitMessage(mTitle.getText().toString(), mContent.getText().toString(), fidList);
                }
            });
        }
    }

    private void onBtnSubmitMessageClick() {
        String content = mContent.getText().toString().trim();
        if(content.length() == 0) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
            mContent.requestFocus();
        } else {
            // Reuses a dialog left from an earlier attempt and only shows a new one when none
            // exists; this dialog keeps the default cancelable setting.
            if(mDlg == null) {
                mDlg = new ProgressDialog(this);
                mDlg.show();
            }
            mDlg.setMessage("发表中, 请耐心等待");

            // Content longer than SUBMIT_MESSAGE_TITLE_LEN is cut to that length for the title,
            // shorter content is used whole, and no file ids are sent.
            submitMessage(content.length() > SUBMIT_MESSAGE_TITLE_LEN ? content.substring(0, SUBMIT_MESSAGE_TITLE_LEN) : content,
                    content, null);
        }
    }

    /**
     * Posts the submission in a task; on success the activity finishes, and on either outcome the
     * dialog is dismissed and mDlg cleared so the next attempt starts with a new one.
     */
    private void submitMessage(String title, String content, List<String> fidList) {
        SubmitMessageTask task = new SubmitMessageTask(this) {
            @Override
            public void onSuccess() {
                super.onSuccess();
                Toast.makeText(SubmitActivity.this, "发表成功", Toast.LENGTH_LONG).show();
                SubmitActivity.this.finish();
                if(mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                Toast.makeText(SubmitActivity.this, "发表成功失败", Toast.LENGTH_LONG).show();
                if(mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
            }
        };
        task.setContent(title, content, fidList);
        task.execute();
    }

    /**
     * Handles one path per call and continues with the next: a cached path recurses at once, an
     * uncached one continues from the upload task's callback, and an upload error shows a toast
     * but still continues, so one failed file does not stop the rest. When the iterator is empty
     * the listener gets mPictureIDMap. The index counts paths taken so far, so with three photos
     * and the first already cached the dialog shows 2/3 and then 3/3.
     */
    private void uploadFile(final Iterator<String> it, int index, final int count, final OnUploadFileCompleteListener l) {
        if(it.hasNext()) {
            final String filePath = it.next();
            final int myIndex = index + 1;
            // A path with a stored id was uploaded on an earlier submit and is not sent again.
            boolean hasUpload = mPictureIDMap.get(filePath) != null;
            if(hasUpload) {
                uploadFile(it, myIndex, count, l);
            } else {
                UploadFileTask task = new UploadFileTask() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        mPictureIDMap.put(filePath, result);
                        uploadFile(it, myIndex, count, l);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        Toast.makeText(SubmitActivity.this, "Upload failed", Toast.LENGTH_LONG).show();
                        uploadFile(it, myIndex, count, l);
                    }
                };
                if(mDlg != null) {
                    // myIndex is 1-based, so the counter reads 1/count for the first upload.
                    mDlg.setMessage(String.format("发表中, 请耐心等待(上传图片%s/%s)", myIndex, count));
                }
                task.execute(filePath);
            }
        } else if(l != null) {
            l.onUploadFileComplete(mPictureIDMap);
        }
    }

    @Override
    public String getTopBarTitle() {
        return "作品发布";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked content URI is resolved to a file path through the DATA column (the URI itself
        // when the provider has none), then cropped square into a new file in the temp dir.
        if(requestCode == REQUEST_PICK_IMAGE) {
            if(resultCode == RESULT_OK){
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    cursor.close();

                    Uri uri = picturePath != null ? Uri.fromFile(new File(picturePath)) : selectedImage;
                    new Crop(uri).output(Uri.fromFile(new File(MyApplication.app().getTempDir(), String.format("%s.jpg", System.currentTimeMillis())))).asSquare().start(this);
                }
            }
        } else if(requestCode == REQUEST_TAKE_PHOTO){
            if(resultCode == RESULT_OK){
                // The camera wrote to mPhotoPath, and the crop writes its result back into that
                // same file.
                Uri uri = Uri.fromFile(new File(mPhotoPath));
                new Crop(uri).output(uri).asSquare().start(this);
            }
        } else if(requestCode == Crop.REQUEST_CROP) {
            if(resultCode == RESULT_OK) {
                // The crop result is the only place a photo is added to the list, whichever source
                // it came from.
                String picPath = Crop.getOutput(data).getPath();
                mPhotoList.add(picPath);
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the system picker on external images; the result returns as REQUEST_PICK_IMAGE.
     */
    private void pickPicture() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, REQUEST_PICK_IMAGE);
    }

    private void takePhoto() {
        // The file is named by the current time in milliseconds and its path stored before the
        // camera starts, so the result handler can find it.
        File photoFile =  new File(MyApplication.app().getTempDir(), String.format("%s.jpg", System.currentTimeMillis()));
        mPhotoPath = photoFile.getAbsolutePath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
    }
}
