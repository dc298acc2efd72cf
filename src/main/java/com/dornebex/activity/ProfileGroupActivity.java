/*
 * Displays one group's profile screen and lets the user act on the group: change its photo through
 * camera or gallery plus cropping, edit its name, notes and open status, mute notifications,
 * invite members, remove or promote members, and drop or leave the group. The group ID and the
 * owner check come from the launching intent. A Bradera connection is created in initView and
 * started in onResume, and when it reports onBraderaStarted, fetchProfileDatas runs. That fetch
 * chain loads the members, moves the owner to the top, counts admins and then fetches the group,
 * which rebuilds mItems, the list the ProfileGroupAdapter renders. Photo and edit flows leave
 * through startActivityForResult and come back through onActivityResult, which routes each request
 * code.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dornebex.adapter.ProfileGroupAdapter;
import com.dornebex.crop.Crop;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.media.ImageCache;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.dornebex.util.FileUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageReScaler;
import com.bradera.model.Group;
import com.bradera.model.GroupMember;
import com.bradera.model.Profile;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderGroup;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a group's profile: a header photo, notes and member-count rows, and the member list. Data
 * loading is driven by the Bradera connection lifecycle and by member-update signals.
 */
public class ProfileGroupActivity extends AppCompatActivity implements IBradera,
        IBradera.IBraderaGroupMemberUpdate {
    private static final String TAG = ProfileGroupActivity.class.getSimpleName();
    /**
     * Only value getOutputMediaFile recognises; any other type yields no file.
     */
    private static final int MEDIA_TYPE_IMAGE     = 1;

    private Menu mMenu;
    private MenuItem mItemEditName;
    private MenuItem mItemResetName;
    private String mGroupName;
    private String mGroupID;
    private LocalImageLoader mLocalImageLoader;
    private UserPhotoLoader mUserPhotoLoader;
    /**
     * Rows the adapter renders, rebuilt from scratch by setProfileGroupData: an optional notes row
     * (type 4), an optional member-count row (type 3), then one type 6 row per entry of mMembers.
     * updateGroupData and the edit_name case read index 0, so at least one row must exist before
     * they run.
     */
    private List<Profile> mItems;
    private ProfileGroupAdapter mAdapter;
    private ImageView mProfilePict;
    /**
     * Target file URI handed to the camera. It is saved under "file_uri" in onSaveInstanceState
     * and restored in onCreate, so the camera result can still find it if the activity was
     * recreated in the meantime.
     */
    private Uri mProfPicWannaBeUri;
    /**
     * Output URI of the last successful crop, set in handleCropResult.
     */
    private Uri mPpUri;
    /**
     * Mute state as last reported by isGroupNotifMute or as toggled by the mute menu item;
     * onPrepareOptionsMenu picks the item's title from it.
     */
    private boolean mIsMute = false;

    private Toolbar mToolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FloatingActionButton mFab;
    private Group mGroup;
    /**
     * Member users in display order, owner first when found. The list is replaced wholesale on
     * every fetch or privilege update and then copied into mItems by setProfileGroupData.
     */
    private List<User> mMembers;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Created in initView, started in onResume, finished in onStop and destroyed in onDestroy.
     * Every server call on this screen goes through it.
     */
    private Bradera mBradera;
    private boolean mUseAlias = false;
    /**
     * True only when the launching intent's "owner" extra equals the current user PIN. Nothing in
     * this class changes it afterwards, and it gates the photo, rename and drop actions.
     */
    private boolean mIsOwner = false;
    /**
     * Set by the isMemberAdministrator callback in checkUncompletePrivilegeInfo. It stays false
     * for owners, because that check is skipped for them.
     */
    private boolean mAmIAdmin = false;
    private boolean mIsOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera target saved in onSaveInstanceState, so a capture started before
            // the activity was recreated still has a URI to crop.
            mProfPicWannaBeUri = savedInstanceState.getParcelable("file_uri");
        }

        initActivityTransitions();
        setContentView(R.layout.activity_profile_group);

        // Set the layout direction
        if (Utils.hasKitKat()) {
            // When Utils.hasKitKat holds, the direction follows the configuration's locale.
            // Otherwise, when Utils.hasJellyBeanMR1 holds, it is fixed to Locale.ENGLISH, which is
            // left-to-right. When neither holds, nothing is set.
            getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
        } else if (Utils.hasJellyBeanMR1()) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(Locale.ENGLISH);
        }

        Intent intent = getIntent();
        // The group ID extra builds mGroup here. Later it is split on ':' to find the owner, and
        // turned into a file name for the group photo.
        mGroupID = getIntent().getStringExtra("id");
        mGroupName = intent.getStringExtra("name");
        String owner = getIntent().getStringExtra("owner");
        mGroup = new Group(mGroupID);
        Log.d(TAG,"owner = "+owner+" "+ CatfishService.getUserPIN());

        // A missing or empty owner extra leaves mIsOwner false, so the screen treats the user as a
        // plain member.
        if (owner != null && !owner.isEmpty() && owner.equals(CatfishService.getUserPIN())){
            mIsOwner = true;
        }

        // initView must run before the adapter setup because it assigns mRecyclerView and creates
        // mBradera, which onResume starts.
        initView();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
        // The in-memory cache gets one eighth of Utils.getMaxMemory(). With the disk cache off,
        // member photos are cached only in memory.
        cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
        // Disk cache is disabled
        cacheParams.diskCacheEnabled = false;
        mUserPhotoLoader = new UserPhotoLoader(ProfileGroupActivity.this, cacheParams);

        mMembers = new ArrayList<>();
        mItems = new ArrayList<>();
        // mIsOwner is passed once, at construction. The admin state reaches the adapter later,
        // through setAdminHelper and setAdminCountStateHelper.
        mAdapter = new ProfileGroupAdapter(ProfileGroupActivity.this, mItems, mUserPhotoLoader, mIsOwner);
        // mRecyclerView was assigned inside initView, which is why initView has to run before this
        // line.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView(){

        // The connection object is created first in the view setup; onResume calls start on it, so
        // it must exist before the activity resumes.
        mBradera = new Bradera(ProfileGroupActivity.this, this, new SignalBinderGroup());
        // When Utils.hasLollipop holds, the recent-apps entry uses R.color.red and the status bar
        // is painted R.color.red2. The translucent flag is cleared first because a window with a
        // translucent status bar does not apply setStatusBarColor.
        if (Utils.hasLollipop()) {
            ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(
                    null, null,
                    getResources().getColor(R.color.red));
            setTaskDescription(ts);
            Window window = ProfileGroupActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.red2));
        }

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        ViewCompat.setTransitionName(appBarLayout, "");
        supportPostponeEnterTransition();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // Both titles start transparent. The offset listener below switches the collapsed title to
        // white and sets its text only once the bar is nearly collapsed.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.transparent));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // scrollrange is the visible height of the collapsing layout: the offset is 0 when
                // it is fully expanded and grows negative as it collapses. The threshold is 2.4
                // times its minimum height. Example: height 600 and minimum 100 give a threshold
                // of 240. An offset of -400 gives 200, below 240, so the toolbar loses its
                // background, shows the group name in white and hides the FAB. An offset of -300
                // gives 300, so the gradient returns, the title clears and the FAB shows.
                int scrollrange = collapsingToolbarLayout.getHeight() + verticalOffset;
                float percentage = 2.4F * ViewCompat.getMinimumHeight(collapsingToolbarLayout);

                if (scrollrange < percentage) {
                    // setBackground exists only from Jelly Bean on, so older releases use
                    // setBackgroundDrawable.
                    if (Utils.hasJellyBean()) {
                        mToolbar.setBackground(null);
                    } else {
                        mToolbar.setBackgroundDrawable(null);
                    }

                    collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
                    collapsingToolbarLayout.setTitle(mGroupName);

                    // The isShown checks stop hide and show from being called again on every
                    // offset change.
                    if (mFab.isShown()){
                        mFab.hide();
                    }

                } else {
                    mToolbar.setBackgroundResource(R.drawable.ab_gradient);
                    collapsingToolbarLayout.setTitle("");

                    if (!mFab.isShown()){
                        mFab.show();
                    }
                }
            }
        });

        // The header image view is looked up with the library's R id, not this app's. The header
        // loads from the "image" extra. Inside LocalImageLoader, an empty path falls back to the
        // stored group photo, and a size of 0 means the shorter screen side.
        mProfilePict = (ImageView) findViewById(com.bradera.R.id.image);
        mLocalImageLoader = new LocalImageLoader(this,0,mGroupID);
        mLocalImageLoader.loadImage(getIntent().getStringExtra("image"), mProfilePict);
        mProfilePict.setOnClickListener(new ProfilePictureOnclick());

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView); // Assigning the RecyclerView Object to the xml View
        mRecyclerView.setScrollContainer(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The offset listener above reads mFab when it runs, so this field must be set by the time
        // the layout first reports an offset.
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setImageResource(R.drawable.ic_chat_light);
        mFab.setBackgroundTintList(getResources().getColorStateList(R.color.blue));
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group chat with page 2 and identity 2, carrying the read position and
                // unread count from mGroup. mGroup holds the fetched group once
                // setProfileGroupData has run, and only the ID before that.
                final Intent intent = new Intent(ProfileGroupActivity.this, ChatGroupConvActivity.class);
                intent.putExtra("name", mGroupName);
                intent.putExtra("isdeleted", mGroup.isDeleted());
                intent.putExtra("last_read_position", mGroup.getLastReadMsgPosition());
                intent.putExtra("unread_msg_count", mGroup.getUnreadMessagescount());
                intent.putExtra("page", 2);
                intent.putExtra("identity", 2);
                intent.putExtra("id", mGroupID);
                startActivity(intent);
            }
        });
    }

    private void initActivityTransitions() {
        // Slide is used for both the enter and the return transition. The status bar background is
        // excluded so it does not slide with the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * Opens the full-size viewer for the header photo.
     */
    private class ProfilePictureOnclick implements View.OnClickListener {
        public ProfilePictureOnclick() {
        }

        @Override
        public void onClick(View v) {
            // The viewer opens only when this screen was launched with a non-empty image path. Its
            // result comes back as RC_IMAGE_VIEWER.
            String photoFile =  getIntent().getStringExtra("image");
            if (photoFile != null && !photoFile.isEmpty()) {
                ImageViewer(photoFile);
            }
        }

        /**
         * Identity 5, the group name, the image path and the group ID are the viewer's inputs.
         */
        private void ImageViewer(String photoFile){
            final Intent intent = new Intent(ProfileGroupActivity.this, ProfilesImageViewerActivity.class);
            intent.putExtra("identity",5);
            intent.putExtra("name", mGroupName);
            intent.putExtra("image",photoFile);
            intent.putExtra("id", mGroup.getGroupID());
            startActivityForResult(intent,AlbusModelObject.RC_IMAGE_VIEWER);
        }
    }


    /**
     * The camera writes to a fixed file, and its URI is kept in mProfPicWannaBeUri so that request
     * RC_CHOOSE_PHOTO_BY_CAMERA can find it.
     */
    public void capturePhotoCam(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is always the same MyProfilePic.jpg in the cache storage directory, so each
        // capture overwrites the one before it.
        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // Nothing is started when the capture folder cannot be made.
        if (file == null) {
            return;
        }
        mProfPicWannaBeUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mProfPicWannaBeUri);
        startActivityForResult(intent, AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA);
    }

    /**
     * Starts the gallery pick. onActivityResult sends the URI from a Crop.REQUEST_PICK result to
     * beginCrop.
     */
    public void choosePhotoByFile(){
        Crop.pickImage(ProfileGroupActivity.this);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, cropped_user, replacing the previous output.
        // The default shared preference photoprofile_transparency_v2 decides whether transparency
        // is kept, and is false when unset. The crop is forced square.
        final Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped_user"));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProfileGroupActivity.this);
        final boolean keepTransparent = prefs.getBoolean("photoprofile_transparency_v2", false);
        new Crop(source).output(destination, keepTransparent).asSquare().start(ProfileGroupActivity.this);
    }

    /**
     * Called for Crop.REQUEST_CROP and RC_IMAGE_VIEWER results. On success it copies the crop into
     * the pool profile-picture store, shows it in the header at once, then uploads it. A
     * Crop.RESULT_ERROR shows the crop library's error message, and any other code shows the
     * cancel toast.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            mPpUri = Crop.getOutput(result);

            Log.d(TAG,"save pp with uri = "+mPpUri);

            // The file name is the group ID with every ':' turned into '_'; for example, ABC:123
            // becomes ABC_123. The same concatenation of mPoolProfilePicPath and this name serves
            // as the copy's target, the existence check and the upload path.
            String groupPath = mGroup.getGroupID().replace(":","_");
                 FileUtils.copyFile(MediaFilePath.getPath(this,mPpUri), CatfishPhotoStorage.mPoolProfilePicPath,groupPath);
            String TempPath = CatfishPhotoStorage.mPoolProfilePicPath +groupPath;

            File picture = new File(TempPath);
            // Display and upload happen only if the copied file is found; otherwise the result is
            // only logged.
            if (picture.exists()) {
                Drawable drawablepp = Drawable.createFromPath(CatfishPhotoStorage.mPoolProfilePicPath + groupPath);
                if (mProfilePict != null) {
                    mProfilePict.setImageDrawable(drawablepp);
                }

                // The upload result affects only feedback: success toasts R.string.image_upload
                // and failure is logged. Either way the header keeps the new picture.
                mBradera.groupUploadPhoto(mGroupName, mGroup.getGroupID(), CatfishPhotoStorage.mPoolProfilePicPath + groupPath, new Callback() {
                    @Override
                    public void onSuccess() {
                        AlbusUtils.setToastView(ProfileGroupActivity.this, getString(R.string.image_upload));
                    }

                    @Override
                    public void onError() {
                        Log.d(TAG,"upload group pp error");
                    }
                });
            }else{
                Log.d(TAG,"picture File doesn't exists");
            }
        } else if(resultCode == Crop.RESULT_ERROR){

            AlbusUtils.setToastView(this, Crop.getError(result).getMessage());

        } else {
            AlbusUtils.setToastView(this, getString(R.string.cancel_crop));
        }
    }

    /**
     * Returns null when the storage directory is missing and cannot be created, or when type is
     * not MEDIA_TYPE_IMAGE. capturePhotoCam stops in both cases.
     */
    private static File getOutputMediaFile(int type) {

        File mediaFile = null;
        File mediaStorageDir = new File(CatfishPhotoStorage.getCacheStorageDir(null));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        if (type==MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "MyProfilePic.jpg");
        }

        return mediaFile;
    }

    /**
     * mIsMute was already toggled before the request, so on success the toast reports the new
     * state: mute_on when now muted, mute_off when not.
     */
    private void muteHandle(boolean success){
        if (success) {
            if (mIsMute) {
                AlbusUtils.setToastView(ProfileGroupActivity.this, getString(R.string.mute_on));
            } else {
                AlbusUtils.setToastView(ProfileGroupActivity.this, getString(R.string.mute_off));
            }
        }else{
            AlbusUtils.setToastView(ProfileGroupActivity.this, getString(R.string.group_mute_fail));
        }
    }

    /**
     * Every branch except the last needs RESULT_OK. An unlisted request code that returns OK, such
     * as the invite screen's 11, triggers a full refetch. A result code of Crop.RESULT_ERROR is acted
     * on only for Crop.REQUEST_CROP.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target URI across recreation; onCreate reads it back from the same key.
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", mProfPicWannaBeUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if (requestCode == AlbusModelObject.RC_GROUP_NAME) {

                // When the returned name differs, only the edit_name item's title changes, and
                // mGroupName keeps its old value. This reads mMenu, so onCreateOptionsMenu must
                // have run first.
                String group_name = data.getStringExtra("name");

                if (!mGroupName.equals(group_name)){

                    MenuItem item = mMenu.findItem(R.id.edit_name);
                    item.setTitle(getResources().getString(R.string.reset_group_name));
                }

            } else if(requestCode == Crop.REQUEST_PICK) {
                // The pick request carries the picked image URI in data.getData(), and that URI is
                // passed straight to cropping.
                beginCrop(data.getData());

            } else if (requestCode == Crop.REQUEST_CROP) {
                handleCropResult(resultCode,data);

            } else if (requestCode==AlbusModelObject.RC_IMAGE_VIEWER){
                // The viewer's returned intent goes through the crop handler, so its output is
                // read with Crop.getOutput, then copied and uploaded just like a crop.
                handleCropResult(resultCode, data);

            } else if (requestCode == AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA){
                if (resultCode == RESULT_OK) {
                    // The camera wrote to mProfPicWannaBeUri, so that file is what gets cropped;
                    // the returned data intent is not read.
                    beginCrop(mProfPicWannaBeUri);
                    Log.d(TAG, "activityResult-Retrieve uri=" + mProfPicWannaBeUri);

                    if (mProfPicWannaBeUri != null) {
                        Log.d(TAG,"Using URI");
                    }
                }
            } else if (requestCode == AlbusModelObject.RC_EDIT_NOTE) {
                    // Result of the edit page opened from edit_name.
                    updateGroupData(data);
            }else {
                // Covers request 11 from invite_friend and any other code that returns OK: the
                // whole screen is fetched again.
                fetchProfileDatas();

            }
        } else if (resultCode == Crop.RESULT_ERROR){
            if (requestCode == Crop.REQUEST_CROP) {
                handleCropResult(resultCode, data);
            }
        }
    }

    /**
     * Compares each returned value with the current group and sends only the changes to the
     * server, then patches row 0's group and redraws. All three server calls get a null callback,
     * so failures are not reported here. A missing "notes" or "name" extra throws on equals, and
     * the update needs mItems to hold at least one row.
     */
    private void updateGroupData(Intent intent){

        String note = intent.getStringExtra("notes");
        String groupname = intent.getStringExtra("name");
        boolean openStatus = intent.getBooleanExtra("open_group",false);
        // Type 1 is treated as open; any other type counts as closed.
        boolean currentOpenStatus = mGroup.getType()==1? true:false;
        boolean isNameChange = !groupname.equals(mGroup.getName());
        boolean isNoteChange = !note.equals(mGroup.getNotes());
        // XOR is true only when the two states differ. Example: open_group true with a current
        // type of 2 gives true ^ false = true, so the type becomes 1. open_group true with type 1
        // gives false, and nothing is sent.
        boolean isTypeChange  = openStatus ^ currentOpenStatus;

        Log.d(TAG, "Changes _Name:" + isNameChange + " _Notes:" + isNoteChange + " _OpenStatus:" + isTypeChange);

        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        String username = "";
        // The user's display name is read from the JSON stored under "profile". An empty or
        // malformed value, or one without "name", throws JSONException and leaves the name as an
        // empty string.
        try {
            username = new JSONObject(pref.getString( "profile", "")).getString("name");
        } catch (JSONException e) {
        }

        if(isNameChange){
            mGroupName = groupname;
            mBradera.updatePoolTitle(groupname, username, mGroup.getGroupID(), null);
            // All rows built by setProfileGroupData hold mGroup, so setting the name on row 0's
            // group updates mGroup and every row.
            mItems.get(0).getGroup().setName(groupname);
        }

        if(isNoteChange){
            mBradera.groupChangeNote(note,mGroup,null);
            mItems.get(0).getGroup().setNotes(note);
        }

        if(isTypeChange){
            if (openStatus) {
                mBradera.groupChangePrivilegeType(mGroup,1,null);
                mItems.get(0).getGroup().setType(1);
            } else {
                mBradera.groupChangePrivilegeType(mGroup,2,null);
                mItems.get(0).getGroup().setType(2);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Kept so onActivityResult can retitle edit_name later.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.actionbar_profile_group, menu);
        MenuItem editname = menu.findItem(R.id.edit_name);
        final MenuItem photo = menu.findItem(R.id.edit_photo);
        final MenuItem deleteGroup = menu.findItem(R.id.delete_group);
        final MenuItem notifMute = menu.findItem(R.id.mute);
        MenuItem invite = menu.findItem(R.id.invite_friend);

        Log.d(TAG,"check is group mute");
        // The mute icon and mIsMute are set when this callback answers; until then, the icon is
        // whatever the menu resource defines.
        mBradera.isGroupNotifMute(mGroup.getGroupID(), new Callback.IsGroupMute() {
            @Override
            public void onGroupMute(boolean isMute) {
                Log.d(TAG,"is group mute : "+isMute);
                if (isMute) {
                    mIsMute = true;
                    notifMute.setIcon(R.drawable.ic_muteon);
                } else {
                    notifMute.setIcon(R.drawable.ic_muteoff);
                    mIsMute = false;
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        Log.d(TAG, "~~~ owner admin ~~~"+mIsOwner + mAmIAdmin + mIsOpen);
        // Invite is hidden when the user is neither owner nor admin and mIsOpen is false.
        // onPrepareOptionsMenu runs after this and repeats the test with the group type, so its
        // result is the one shown.
        if (!mIsOwner && !mAmIAdmin && !mIsOpen){
            invite.setVisible(false);
        }else{
            Log.d(TAG,"~~~ harusnya open ~~~");
            invite.setVisible(true);
        }

        // Owners get the drop, rename and photo actions. Others see the same delete item worded as
        // leave, with rename and photo hidden.
        if (mIsOwner) {
            deleteGroup.setTitle(getString(R.string.del_group));
            editname.setVisible(true);
            photo.setVisible(true);

        } else {
            deleteGroup.setTitle(getString(R.string.leave_group));
            editname.setVisible(false);
            photo.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, including after invalidateOptionsMenu from
        // setProfileGroupData, so titles and visibility follow the current state.
        MenuItem mute = menu.findItem(R.id.mute);
        MenuItem invite = menu.findItem(R.id.invite_friend);

        if (mItemResetName != null && mItemEditName != null)
        if (!mUseAlias){
            mItemResetName.setVisible(false);
            mItemEditName.setVisible(true);
        }else{
            mItemResetName.setVisible(true);
            mItemEditName.setVisible(false);
        }

        // The title names the action a tap will take: mute_off when muted, mute_on otherwise.
        if(mIsMute){
            mute.setTitle(getResources().getString(R.string.mute_off));
        }else{
            mute.setTitle(getResources().getString(R.string.mute_on));
        }

        boolean mOpen = mGroup.getType()==1? true:false;

        Log.d(TAG,"~~~ owner and admin ~~~ "+mIsOwner + " " + mAmIAdmin +" "+mOpen);
        // Invite shows for the owner, for an admin, or for anyone when the fetched group's type is
        // 1.
        if (!mIsOwner && !mAmIAdmin && mGroup.getType()!=1){
            invite.setVisible(false);
        }else{
            Log.d(TAG,"~~~ harusnya open ~~~");
            invite.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {

            case android.R.id.home:
                // Identity 2 marks a launch from the group chat. Up navigation then returns to
                // ChatGroupConvActivity, with CLEAR_TOP and SINGLE_TOP so an existing instance is
                // reused instead of stacking a new one. Any other launch just finishes.
                if (getIntent().getIntExtra("identity",-1)==2){
                    Intent intent = new Intent(ProfileGroupActivity.this, ChatGroupConvActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    NavUtils.navigateUpTo(this, intent);

                }else{
                    finish(); }
                return true;

            case R.id.mute:

                Log.d(TAG,"on mute:"+mIsMute);

                // The state and icon flip before the request is sent, and the new mIsMute value is
                // what is sent.
                if (mIsMute) {
                    mIsMute = false;
                    item.setIcon(R.drawable.ic_muteoff);
                } else {
                    item.setIcon(R.drawable.ic_muteon);
                    mIsMute = true;
                }

                mBradera.groupMuteNotif(mGroup.getGroupID(), mIsMute, new Callback() {
                    @Override
                    public void onSuccess() {
                        muteHandle(true);
                    }

                    @Override
                    public void onError() {
                        muteHandle(false);
                    }
                });
                return true;


            case R.id.edit_photo:

                Bundle bundle = new Bundle();
                bundle.putInt("dialog",  AlbusDialog.DIALOG_CHOOSER_PROFILE_GROUP_PHOTO);
                AlbusDialog.showDialog(AlbusDialog.DIALOG_CHOOSER_PROFILE_GROUP_PHOTO, new DialogUI().getDialogInterface(),
                        ProfileGroupActivity.this, bundle, getSupportFragmentManager());
                return true;

            case R.id.edit_name:

                // Reads row 0's group, so a tap before the first fetch has filled mItems would
                // throw. Only the owner opens the edit page, and its result comes back as
                // RC_EDIT_NOTE to updateGroupData.
                Group group = mItems.get(0).getGroup();

                if (mIsOwner) {
                    final Intent intent0 = new Intent(ProfileGroupActivity.this, CustomActionBarPageActivity.class);
                    intent0.putExtra("page", AlbusModelObject.PAGE_EDIT_NOTES);
                    intent0.putExtra("id", group.getGroupID());
                    intent0.putExtra("name", group.getName());
                    intent0.putExtra("notes", group.getNotes());
                    intent0.putExtra("owner",group.getOwner().getId());
                    intent0.putExtra("type", mGroup.getType());
                    startActivityForResult(intent0,AlbusModelObject.RC_EDIT_NOTE);
                }
                return true;


            case R.id.delete_group:

                // Owners get the drop variant (G_DROP) and others the leave variant (G_LEAVE) of
                // the same dialog; page 5 is passed in both.
                if (mIsOwner) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("type", AlbusModelObject.G_DROP);
                    bundle1.putInt("page", 5);
                    bundle1.putInt("dialog", AlbusDialog.DIALOG_GROUP_LEAVE_DROP);
                    AlbusDialog.showDialog(AlbusDialog.DIALOG_GROUP_LEAVE_DROP, new DialogUI().getDialogInterface(), this, bundle1, getSupportFragmentManager());

                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("type", AlbusModelObject.G_LEAVE);
                    bundle1.putInt("page", 5);
                    bundle1.putInt("dialog", AlbusDialog.DIALOG_GROUP_LEAVE_DROP);
                    AlbusDialog.showDialog(AlbusDialog.DIALOG_GROUP_LEAVE_DROP, new DialogUI().getDialogInterface(), this, bundle1, getSupportFragmentManager());
                }

                return true;

            case R.id.invite_friend:
                // Request code 11 has no branch of its own in onActivityResult, so an OK result
                // from the invite page refetches the whole profile.
                final Intent intent = new Intent(ProfileGroupActivity.this, CustomActionBarPageActivity.class);
                intent.putExtra("page", AlbusModelObject.PAGE_GROUP_INVITE);
                intent.putExtra("identity", 11);
                intent.putExtra("id", mGroup.getGroupID());

                startActivityForResult(intent, 11);



                return true;

            default:

                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Bradera and the photo loader are started in onResume and stopped here.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Finishes the connection on every stop. The next onResume starts it again, and a new
        // fetch follows when it reports onBraderaStarted.
        mBradera.finish();
        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.stop();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mBradera.start();
        if (mUserPhotoLoader != null) {
            mUserPhotoLoader.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy runs only here, after finish has already been called in onStop.
        mBradera.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBraderaStarted()
    {
        // Each time the connection reports that it has started, the whole profile is loaded again.
        fetchProfileDatas();
    }

    @Override
    public void onBraderaStopped()  {   }

    @Override
    public void onRegisterProgress()  { }

    @Override
    public boolean onSignalEvent(Signal signal)
    {
        // Generic signals are accepted and ignored.
        return true;
    }

    @Override
    public boolean onSignalEventGroupMemberUpdated(Signal signal, String topic_key) {

        Log.d(TAG,"onSignalEventGroupMemberUpdated:"+topic_key);

        // Signals for other groups are ignored. For this group, member privileges are refetched,
        // and that callback rebuilds the rows.
        if (topic_key.equals(mGroup.getGroupID())){
            refreshMemberPrivilege();
            mAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Asks the server to remove a member. On success it shows R.string.remove_member, with the
     * [member] placeholder replaced by the member's name, and reloads everything.
     */
    public void removeGroupMember(final Group group, final User member, final int position)
    {
        Log.d(TAG, "remove member");

        mBradera.groupDeleteConferenceMember(group, member, new Callback()
        {
            @Override
            public void onSuccess()
            {
                Log.d(TAG, "success remove member");

                String msg = getString(R.string.remove_member);
                msg = msg.replace("[member]", "" + member.getName());
                AlbusUtils.setToastView(ProfileGroupActivity.this, msg);
                fetchProfileDatas();
            }

            @Override
            public void onError()
            {
                Log.d(TAG, "Error removeGroupMember");
            }
        });
    }

    /**
     * On success, the toast says the friend request is pending; errors are only logged.
     */
    public void requestAddFriend(String userId)
    {
        Log.d(TAG, "on request add friend=" + userId);

        mBradera.userRequestAddFriend (userId,  new Callback()
        {
            @Override
            public void onSuccess()
            {
                Log.d(TAG, "Success add friend");
                AlbusUtils.setToastView(ProfileGroupActivity.this,getString(R.string.df_pending_friend));
            }

            @Override
            public void onError()
            {
                Log.d(TAG, "Error add friend");
            }
        });
    }

    /**
     * Starts a friend check on the member's ID, upper-cased with Locale.US so the result does not
     * depend on the device locale. The callback sets the member's flag to false on onSuccess and
     * true on onError. The return value is the flag as it stands when this method returns.
     */
    public boolean checkIsFriends(final GroupMember groupMember)
    {
        String id = groupMember.getUser().getId().toUpperCase(Locale.US);

        mBradera.userCheckIsFriend(id,  new Callback()
        {
            @Override
            public void onSuccess()
            {
                groupMember.setIsFriend(false);
            }

            @Override
            public void onError()
            {
                groupMember.setIsFriend(true);
            }
        });

        return groupMember.isFriend();
    }

    /**
     * Only the no-argument onSuccess acts: it shows a toast and opens AlbusMainActivity with
     * NEW_TASK and CLEAR_TOP. The String overload and onError do nothing.
     */
    public void dropGroup() {
        mBradera.dropGroup(mGroup.getGroupID(), new Callback.OnGroupDeleted() {

            @Override
            public void onSuccess(String Message) {

            }

            @Override
            public void onSuccess() {
                AlbusUtils.setToastView(ProfileGroupActivity.this, getString(R.string.you_del_group));
                final Intent intent = new Intent(ProfileGroupActivity.this, AlbusMainActivity.class);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Works like dropGroup, but calls leaveGroup and shows you_leave_group.
     */
    public void leaveGroup() {
        mBradera.leaveGroup(mGroup.getGroupID(), new Callback.OnGroupDeleted() {
            @Override
            public void onSuccess(String Message) {
            }

            @Override
            public void onSuccess() {
                AlbusUtils.setToastView(ProfileGroupActivity.this, getString(R.string.you_leave_group));
                final Intent intent = new Intent(ProfileGroupActivity.this, AlbusMainActivity.class);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The owner's ID is the part of mGroupID before the first ':'; for example, group ABC:123
     * gives ABC. The first user with that ID moves to index 0, and if none matches the order
     * stays. A group ID without ':' is compared whole.
     */
    private void moveOwnerToTop(List<User> users) {
        User owner = null;
        for (User user : users) {
            if (user.getId().equals(mGroupID.split(":")[0])) {
                owner = user;
                break;
            }
        }

        if (owner != null) {
            users.remove(owner);
            users.add(0, owner);
        }
    }

    /**
     * Counts the administrators in the list and hands the number to the adapter; for example, five
     * users with two admins gives 2. mAdapter must already exist, which onCreate ensures.
     */
    private void setAdminCountState(List<User> users) {
        int adminCount = 0;
        for (User user : users) {
            if (user.isAdministrator()) {
                adminCount++;
            }
        }
        mAdapter.setAdminCountStateHelper(adminCount);
    }

    /**
     * Start of the full reload. It refreshes privilege info and the server member list, then
     * fetches members. On data, it moves the owner up, replaces mMembers, updates the admin count
     * and only then fetches the group, whose callback builds the rows, so the rows always include
     * the new members.
     */
    private void fetchProfileDatas()
    {
        checkUncompletePrivilegeInfo();
        // This refresh gets no callback; the member fetch right after supplies the data.
        mBradera.groupRefreshMemberList(mGroup.getGroupID(), null);
        mBradera.groupFetchConferenceMember(mGroup.getGroupID(), new Callback.UserFetchGroupMembersCallback() {
            @Override
            public void onSuccess() { }
            @Override
            public void onError() { }

            @Override
            public void onData(List<User> users) {
                Log.d(TAG, "size = " + users.size());
                // There is no limit on how many times an empty result restarts the whole chain.
                if (users.size() <= 0) {
                    // Fetch again while the member list is still empty
                    ProfileGroupActivity.this.fetchProfileDatas();
                } else {
                    ProfileGroupActivity.this.moveOwnerToTop(users);
                    ProfileGroupActivity.this.mMembers.clear();
                    ProfileGroupActivity.this.mMembers.addAll(users);
                    ProfileGroupActivity.this.setAdminCountState(users);
                    ProfileGroupActivity.this.getGroupData();
                }
            }
        });
    }

    private void getGroupData()
    {
        // The callback holds this activity only through a weak reference.
        mBradera.fetchGroup(mGroup.getGroupID(), new FetchGroupProfileCb(this));
    }

    /**
     * Clears and rebuilds all rows. A null group keeps the current mGroup, which is how
     * setMemberAdministrator reuses it. Example: notes set, a member count of 3 and three users in
     * mMembers give five rows, of types 4, 3, 6, 6, 6. Null notes drop the notes row, and a zero
     * count drops the count row.
     */
    private void setProfileGroupData(final Group group)
    {
        mItems.clear();
        if (group != null)
            mGroup = group;

        if (mGroup.getNotes() != null)
        {
            Profile profile = new Profile();
            profile.setGroup(mGroup);
            profile.setListItemType(4);
            mItems.add(profile);
        }

        if (mGroup.getMembersCount() != 0)
        {
            Profile profile = new Profile();
            profile.setGroup(mGroup);
            profile.setListItemType(3);
            mItems.add(profile);
            // Row 0 here is the notes row when one was added, otherwise this count row; both hold
            // mGroup.
            Log.d(TAG, "~~~ Member number "+mItems.get(0).getGroup().getMembersCount());
        }

        // The menu is rebuilt only when invite could be visible, so onPrepareOptionsMenu can show
        // it using the fetched type.
        if (mIsOwner || mAmIAdmin || mGroup.getType()== 1) {
            invalidateOptionsMenu();
        }

        if (mMembers.size() != 0) {
            for (User member : mMembers)
            {
                Profile profile = new Profile();
                profile.setGroup(mGroup);
                profile.setUser(member);
                profile.setListItemType(6);
                mItems.add(profile);
            }
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Asks the server for current member privileges. On data, it repeats the member steps of
     * fetchProfileDatas and rebuilds the rows with the existing mGroup, without fetching the group
     * again.
     */
    private void refreshMemberPrivilege(){
        Log.d(TAG,"PROCEED UPDATE MEMBER PRIVILEGE");
        mBradera.groupRefreshPrivilegeMember(mGroup, new Callback.UserFetchGroupMembersCallback() {
            @Override
            public void onSuccess() { }
            @Override
            public void onError() { }

            @Override
            public void onData(List<User> users) {
                Log.d(TAG, "Update member privilege:" + users.size() );
                ProfileGroupActivity.this.moveOwnerToTop(users);
                mMembers.clear();
                mMembers.addAll(users);
                ProfileGroupActivity.this.setAdminCountState(users);
                ProfileGroupActivity.this.setProfileGroupData(mGroup);

            }
        });
    }

    /**
     * Refreshes the group's privilege type without a callback. For a non-owner, it also asks
     * whether the current user PIN is an administrator: onSuccess means yes, onError means no, and
     * the adapter is told either way.
     */
    private void checkUncompletePrivilegeInfo() {
        mBradera.refreshGroupPrivilegeType(mGroup, null);
        if (!mIsOwner) {
            mBradera.isMemberAdministrator(mGroup.getGroupID(), true, CatfishService.getUserPIN(), new Callback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG,"MIMIN Detected");
                    mAmIAdmin = true;
                    mAdapter.setAdminHelper(mAmIAdmin);
                }

                @Override
                public void onError() {
                    Log.d(TAG,"BUKAN MIMIN AI");
                    mAmIAdmin = false;
                    mAdapter.setAdminHelper(mAmIAdmin);
                }
            });
        }
    }

    /**
     * Loads the header image. It rescales a file path to the required size, or, for an empty path,
     * reads the group's stored pool photo.
     */
    private static class LocalImageLoader extends ThumbnailLoader
    {
        private int mRequiredSize = 0;
        private String mGroupID = null;

        public LocalImageLoader(Context context, int requiredsize , String groupid)
        {
            super(context);
            mGroupID = groupid;
            mRequiredSize = requiredsize;

            // A size of 0 means the shorter screen side; for example, 1080 by 1920 gives 1080. The
            // context is cast to FragmentActivity to read the display, so it must be one, as this
            // activity is.
            if (mRequiredSize == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                ((FragmentActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                mRequiredSize = metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
            }
        }

        @Override
        protected Bitmap processBitmap(Object data)
        {
            // A null data value becomes the text "null", not an empty string, so it takes the
            // rescale branch.
            String filepath = String.valueOf(data);

            if (!filepath.isEmpty()) {
                return ImageReScaler.rescaleFromFilePath(filepath, mRequiredSize);
            } else {
                // With no group ID there is nothing to look up, and no bitmap is returned.
                return (mGroupID != null) ? CatfishPhotoStorage.getPoolPhotoInDBThread(mContext, mGroupID) : null;
            }
        }

        @Override
        protected void setImageBitmap(ImageView imageView, Bitmap bitmap)
        {
            // A null bitmap leaves the view's current image in place.
            if (bitmap != null)
            {
                BitmapDrawable drawablepp = new BitmapDrawable(mContext.getResources(), bitmap);
                imageView.setImageDrawable(drawablepp);
            }
        }
    }

    /**
     * Adds or removes (by isRemove) a member's admin privilege. The callback's new member list
     * goes through the same steps as in refreshMemberPrivilege, then to setProfileGroupData with
     * null, which keeps mGroup.
     */
    public void setMemberAdministrator(final String userId , boolean isRemove){
        mBradera.groupAddMemberPrivilege(mGroup,userId,isRemove, new Callback.UserFetchGroupMembersCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onData(List<User> users) {
                ProfileGroupActivity.this.moveOwnerToTop(users);
                mMembers.clear();
                mMembers.addAll(users);
                ProfileGroupActivity.this.setAdminCountState(users);
                ProfileGroupActivity.this.setProfileGroupData(null);

            }
        });
    }

    /**
     * Receives the group fetched by getGroupData.
     */
    private class FetchGroupProfileCb implements Callback.FetchGroupCallback
    {
        private WeakReference<ProfileGroupActivity> mThisActivityRef;

        public FetchGroupProfileCb(ProfileGroupActivity thisActv) {
            mThisActivityRef = new WeakReference<>(thisActv);
        }

        @Override
        public void onSuccess() { }
        @Override
        public void onError() { }

        @Override
        public void onData(Group group, String groupID)
        {
            // Rows are rebuilt only if the activity is still reachable and the server returned a
            // group; otherwise the data is dropped.
            ProfileGroupActivity thisActv = mThisActivityRef.get();
            if (thisActv != null && group != null) {
                thisActv.setProfileGroupData(group);
            }
        }
    }
}
