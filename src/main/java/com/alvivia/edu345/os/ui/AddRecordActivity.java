/*
 * Composes a text entry with attached images and an optional location, then saves it as a growth
 * record, a question or an experience, chosen by the "_type" intent extra. onCreate finds the
 * views, and hideView adapts the title, hint and visible options to that type. The image grid is
 * fed from mListImages, whose add tile is kept last by inserting every new path ahead of it.
 * Camera, gallery and map results come back through onActivityResult. On save, a background task
 * checks the text for sensitive words, uploads the images under a fresh uuid, and then calls the
 * matching save method with that same uuid as the item ID.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.resting.component.EncodingTypes;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ExperienceBiz;
import com.alvivia.edu345.os.data.GrownRecordBiz;
import com.alvivia.edu345.os.data.QuestionBiz;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.ExperienceEntity;
import com.alvivia.edu345.os.entity.PostRecordEntity;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.LocationBody;
import com.alvivia.edu345.os.ui.adapter.GvLocalImageAdapter;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.entity.ContentType;

public class AddRecordActivity extends InnerParentActivity implements
		View.OnClickListener {

	/**
	 * These request codes tell the map picker and the gallery picker apart in onActivityResult;
	 * the camera result arrives under RESULT_CAPTURE_IMAGE instead.
	 */
	private static final int REQUEST_LOCATION = 0x64;

	private static final int REQUEST_IMG = 0x67;

	private RadioButton mRadioPrivate;

	private RadioGroup mRadioGroup;

	private EditText editBody;

	private TextView tvTitle;

	private TextView tvSave;

	private TextView tvAddress;

	private RadioButton mRadioBtn;

	private GridView mGridView;

	/**
	 * Holds the image paths shown in the grid. The add tile is stored as its drawable resource ID
	 * written as a digit string, which StringHelper.isInteger tells apart from real file paths.
	 */
	private List<String> mListImages = new ArrayList<String>();

	private GvLocalImageAdapter mGridAdapter;

	/**
	 * Holds the random name of the pending camera photo. It is saved in onSaveInstanceState and
	 * restored in onCreate, so the photo path can still be built if the activity is recreated
	 * while the camera is open.
	 */
	private String mFileName;

	/**
	 * Stays null until a place is picked on the map; while it is null, records and experiences are
	 * saved without GPS fields.
	 */
	private LocationBody locBody;

	/**
	 * These are the values of the "_type" extra. Any other value gets no type-specific layout in
	 * hideView and is saved as a record.
	 */
	public static final int RECORD = 0;

	public static final int EXPRES = 1;

	public static final int QUESTION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mFileName = savedInstanceState.getString("mFileName");
		}
		setContentView(R.layout.add_record);
		initControl();
		addListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mFileName", mFileName);
	}

	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSave = (TextView) findViewById(R.id.tv_save);
		editBody = (EditText) findViewById(R.id.edit_body);
		tvAddress = (TextView) findViewById(R.id.tv_address);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioBtn = (RadioButton) mRadioGroup.findViewById(R.id.btn_teacher);
		mRadioPrivate = (RadioButton) mRadioGroup
				.findViewById(R.id.btn_private);
		mGridView = (GridView) findViewById(R.id.gv_record_imgs);
		// hideView uses the views found above, so it must run after them.
		hideView();
		// The add tile goes in first, so it ends up behind every image added later.
		addImageView(R.drawable.add_image + "");

	}

	private void addListener() {
		tvAddress.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GvLocalImageAdapter.ViewImageHolder viewHolder = (GvLocalImageAdapter.ViewImageHolder) view.getTag();
				// Only the add tile opens the picker dialog; taps on real images do nothing here.
				if (StringHelper.isInteger(viewHolder.imgPath)) {
					// The count includes the add tile. Nine images plus the tile gives size 10 and
					// is refused, while eight images (size 9) may still add more.
					if (mListImages.size() > 9) {
						mHandler.sendErrorMessage(R.string.sum_nine);
					} else {
						String[] items = getResources().getStringArray(
								R.array.cycle_media_selector);
						UI.createDialog(AddRecordActivity.this,
								items, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										switch (position) {
										case 0: // 调用相机
											// The name is set before the camera starts, because
											// onActivityResult rebuilds the photo path from it.
											mFileName = FileUtils.getRandomName();
											ActivityUtils.cameraMethod(
													AddRecordActivity.this,
													mFileName);
											break;
										case 1:
											Intent intent = new Intent();
											// 已选图片数
											intent.putExtra("_data",
													mListImages.size() - 1);
											intent.setClass(
													AddRecordActivity.this,
													ImageGridActivity.class);
											startActivityForResult(intent,
													REQUEST_IMG);
											break;
										default:
											break;
										}
									}
								}).show();
					}
				}
			}

		});
	}

	/**
	 * Inserts each path in turn ahead of the add tile, keeping their order, then refreshes the
	 * grid once. Arrays that StringHelper.isEmpty rejects change nothing. For example, [a, +] plus
	 * {b, c} becomes [a, b, +] and then [a, b, c, +].
	 */
	private void addImageView(String[] imgPaths) {
		if (!StringHelper.isEmpty(imgPaths)) {
			for (String imgPath : imgPaths) {
				int size = mListImages.size();
				if (size == 0) {
					mListImages.add(imgPath);
				} else {
					mListImages.add(size - 1, imgPath);
				}
			}
			changeAdapterSources();
		}
	}

	private void addImageView(String imgPath) {
		int size = mListImages.size();
		// Only the very first insert, which is the add tile itself, lands on an empty list.
		if (size == 0) {
			mListImages.add(imgPath);
		} else {
			mListImages.add(size - 1, imgPath);
		}

		changeAdapterSources();
	}

	private void removeImageView(String imgPath) {

		// This removes only the first equal path, so one copy of a duplicate path stays in the
		// list.
		mListImages.remove(imgPath);
		changeAdapterSources();
	}

	private void changeAdapterSources() {

		String[] imgPaths = mListImages.toArray(new String[] {});
		// The adapter is created on first use with a delete callback that routes back to
		// removeImageView; later calls only hand it a fresh array snapshot.
		if (mGridAdapter == null) {
			mGridAdapter = new GvLocalImageAdapter(AddRecordActivity.this,
					imgPaths, mGridView, new GvLocalImageAdapter.DelClickListener() {
						@Override
						public void onDelClick(String imagePath) {
							removeImageView(imagePath);
						}
					});
			mGridView.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.changeSources(imgPaths);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so a cancelled camera shot adds no image.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case RESULT_CAPTURE_IMAGE: // 相机
				addImageView(FileUtils.getFullName(".attachment", mFileName));
				break;
			case REQUEST_LOCATION: // 地点
				// The map screen returns the location as JSON in "_data". It is kept in locBody
				// for saveRecord and saveExperience.
				String result = data.getStringExtra("_data");
				locBody = JsonUtil.fromJson(result, LocationBody.class);
				tvAddress.setText(locBody.getAddress());
				break;
			case REQUEST_IMG:
				String[] imgPath = data.getStringArrayExtra("_data");
				addImageView(imgPath);
				break;
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			save();
			break;
		case R.id.tv_address:
			Intent intent = new Intent();
			intent.setClass(this, BaiduMapActivity.class);
			startActivityForResult(intent, REQUEST_LOCATION);
			break;
		}
	}

	private void save() {
		final String body = editBody.getText().toString();
		// An empty body is refused before any background work starts.
		if (StringHelper.isEmpty(body)) {
			mHandler.sendErrorMessage(R.string.record_isnot_null);
		} else {
			// The Callable returns a message string. The callback shows it when
			// StringHelper.isError flags it; otherwise it closes the screen with RESULT_OK.
			doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {

				@Override
				public String call() throws Exception {
					SensitiveBiz sen = new SensitiveBiz(mContext);
					String tipMsg = "";
					// Text containing sensitive words skips both the upload and the save; the tip,
					// prefixed with "##", becomes the result.
					if (sen.isConstains(body)) {
						tipMsg = "##"
								+ getResources().getString(R.string.tip_sensitive);
					} else {
						UserEntity user = PreferencesUtil
								.getUserEntity(mContext);
						// The same uuid is the key the images are posted under and the ID of the
						// saved item, which ties the attachments to it.
						String uuid = StringHelper.getUUID();

						boolean isSave = true;
						// The "add" tile keeps this list non-empty. Only entries passing the isInteger
						// check below are uploaded.
						if (mListImages != null && !mListImages.isEmpty()) {
							GrownRecordBiz grownBiz = new GrownRecordBiz(
									AddRecordActivity.this);

							Map<String, File> mHashMap = new HashMap<String, File>();
							Map<String, ContentType> mHashType = new HashMap<String, ContentType>();

							int index = 0;
							for (String path : mListImages) {
								// Digit strings are the add tile and are skipped. Every real image
								// gets its own uuid key in both maps.
								if (!StringHelper.isInteger(path)) {
									String id = StringHelper.getUUID();
									// The counter counts only real images. It keeps upload names
									// distinct when two picked files share a name, for example
									// 0_a.jpg and 1_a.jpg.
									String name = index + "_"
											+ FileUtils.getFileName(path);
									index++;
									name = FileUtils
											.getFullName(
													".attachment",
													name);

									String[] params = ImageUtil.saveQualFile(
											path, name,
											4194304);
									// The first element returned by saveQualFile is taken as the
									// path of the file to upload.
									File file = new File(params[0]);
									mHashMap.put(id, file);
									// Each file's content type is its MIME type with a UTF-8
									// charset, stored under the same key as the file.
									mHashType.put(
											id,
											ContentType.create(
													FileUtils
															.getFileMimeType(
																	AddRecordActivity.this,
																	path),
													EncodingTypes.UTF8
															.getName()));
								}
							}
							// With no real images, the entry is saved without any upload. An
							// upload result that isError flags stops the save and is returned as
							// the message instead.
							if (mHashMap.isEmpty()) {
								isSave = true;
							} else {
								String result = grownBiz.doPostFile(uuid,
										mHashMap, mHashType);
								if (StringHelper.isError(result)) {
									tipMsg = result;
									isSave = false;
								}
							}
						}
						if (isSave) {
							// An unknown "_type" falls through to default and is saved as a
							// record.
							int type = getIntent().getIntExtra("_type", 0);
							switch (type) {
							case RECORD:
							default:
								tipMsg = saveRecord(user.userID, body, uuid);
								break;
							case QUESTION:
								tipMsg = saveQuestion(user.userID, body, uuid);
								break;
							case EXPRES:
								tipMsg = saveExperience(user.userID, body, uuid);
								break;
							}
						}
					}
					return tipMsg;
				}

			}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
				@Override
				public void onCallback(String result) {
					if (StringHelper.isError(result)) {
						mHandler.sendErrorMessage(result);
					} else {
						setResult(RESULT_OK);
						finish();
					}
				}
			});
		}
	}

	/**
	 * For records, a non-teacher sees the private option and the first button labelled for teacher
	 * viewing; a teacher loses the private option and gets the parent label. Questions hide both
	 * the visibility choice and the address, while experiences hide only the visibility choice.
	 */
	private void hideView() {
		UserEntity user = PreferencesUtil.getUserEntity(this);
		int type = getIntent().getIntExtra("_type", 0);
		switch (type) {
		case RECORD:
			tvTitle.setText(R.string.add_record_desc);
			editBody.setHint(R.string.add_curday_record);
			if (!DataTypeEnum.Identity.TEACHER.getName().equals(user.userType)) {
				UI.showView(mRadioPrivate);
				mRadioBtn.setText(R.string.teacher_look);
			} else {
				UI.hideView(mRadioPrivate);
				mRadioBtn.setText(R.string.parent_look);
			}
			break;
		case QUESTION:
			tvTitle.setText(R.string.i_want_questioning);
			tvSave.setText(R.string.submit);
			UI.hideView(mRadioGroup);
			UI.hideView(tvAddress);
			break;
		case EXPRES:
			tvTitle.setText(R.string.mine_experience);
			UI.hideView(mRadioGroup);
			break;
		}

	}

	/**
	 * 保存问题
	 */
	public String saveQuestion(String userId, String body, String uuid) {
		// Runs on the background thread started by save. Questions carry no location or
		// visibility, and the returned string goes straight to the save callback.
		QuestionBiz questBiz = new QuestionBiz(this);
		Question question = new Question();
		question.itemBody = body;
		question.itemOwn = userId;
		question.itemID = uuid;
		question.itemFirstDate = DateUtils.getCurrentTime();
		question.itemLastDate = DateUtils.getCurrentTime();

		return questBiz.saveQuestion(question);
	}

	/**
	 * 保存成长记录方法
	 */
	public String saveRecord(String userId, String body, String uuid) {
		GrownRecordBiz grownBiz = new GrownRecordBiz(this);

		PostRecordEntity entity = new PostRecordEntity();
		entity.itemBody = body;
		if (locBody != null) {
			// GPS is stored as longitude, then latitude, joined by a semicolon; for example, 116.4
			// and 39.9 give "116.4;39.9".
			entity.itemGps = locBody.getLongitude() + ";"
					+ locBody.getLatitude();
			entity.itemGpsName = locBody.getAddress();
		}
		entity.itemID = uuid;
		entity.itemOwn = userId;

		// The checked button maps to a visibility status. getCheckedRadioButtonId returns -1 when
		// nothing is checked, which falls to default and makes the record open.
		int btnId = mRadioGroup.getCheckedRadioButtonId();
		switch (btnId) {
		case R.id.btn_teacher:
			entity.itemSta = DataTypeEnum.RecordOpenStatus.LOOK.getName();
			break;
		case R.id.btn_private:
			entity.itemSta = DataTypeEnum.RecordOpenStatus.CLOSE.getName();
			break;
		case R.id.btn_public:
			entity.itemSta = DataTypeEnum.RecordOpenStatus.OPEN.getName();
			break;
		default:
			entity.itemSta = DataTypeEnum.RecordOpenStatus.OPEN.getName();
			break;
		}
		// The "_data" extra names the student the record is about; without it, the record belongs
		// to the writer.
		String student = getIntent().getStringExtra("_data");
		if (StringHelper.isEmpty(student)) {
			entity.itemStudent = userId;
		} else {
			entity.itemStudent = student;
		}
		entity.itemFirstDate = DateUtils.getCurrentTime();
		entity.itemLastDate = DateUtils.getCurrentTime();

		return grownBiz.saveGrownRecord(entity);
	}

	/**
	 * 保存心得
	 */
	public String saveExperience(String userId, String body, String uuid) {
		ExperienceBiz expBiz = new ExperienceBiz(this);
		ExperienceEntity entity = new ExperienceEntity();
		entity.itemBody = body;
		if (locBody != null) {
			entity.itemGps = locBody.getLongitude() + ";"
					+ locBody.getLatitude();
			entity.itemGpsName = locBody.getAddress();
		}
		// Here "_data" is read as the related article, not as a student as in saveRecord.
		entity.itemArticle = getIntent().getStringExtra("_data");
		entity.itemID = uuid;
		entity.itemOwn = userId;
		entity.itemFirstDate = DateUtils.getCurrentTime();
		entity.itemLastDate = DateUtils.getCurrentTime();

		return expBiz.saveExperience(entity);
	}

}
