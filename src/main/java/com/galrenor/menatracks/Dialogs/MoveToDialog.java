/*
 * An Activity shown as a dialog that moves one issue, whose id comes from the IssueID intent
 * extra, to another project, service, category, sub-category, sub-item and assignee. onCreate
 * binds the views, gives each dependent spinner one placeholder entry, disables those spinners and
 * loads the project list. Each pick in onItemClick stores an id field and starts the requests for
 * the next level, and the show methods reset the ids beneath the level they reload. Every request
 * is a POST on Controller's queue whose Gson body goes through FileUtils.encryptRequest, and whose
 * decrypted answer is handed to a show or apply method. The id fields start at -1 for no choice,
 * and submitMoveTo sends them as they stand when Save is tapped.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.VolleyLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.Custom.DropdownSpinner;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.AssigneeAdapter;
import com.galrenor.menatracks.adapter.AssigneeListAdapter;
import com.galrenor.menatracks.adapter.CategoryAdapter;
import com.galrenor.menatracks.adapter.ProjectAdapter;
import com.galrenor.menatracks.adapter.ServiceNameAdapter;
import com.galrenor.menatracks.adapter.SubCategoryAdapter;
import com.galrenor.menatracks.adapter.SubItemsAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.AutoAssign;
import com.galrenor.menatracks.bean.MoveTo;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.bean.NewRequest.Categories;
import com.galrenor.menatracks.bean.NewRequest.Services;
import com.galrenor.menatracks.bean.NewRequest.SubCategories;
import com.galrenor.menatracks.bean.NewRequest.SubItems;
import com.galrenor.menatracks.bean.ProjectModel;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.bean.RequestClass.ProjectAssignees;
import com.galrenor.menatracks.bean.RequestClass.ProjectAssigneesRequest;
import com.galrenor.menatracks.bean.ServicesModel;
import com.galrenor.menatracks.bean.SubCategoryModel;
import com.galrenor.menatracks.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Arrow icons beside the spinners reach onClick and spinner picks reach onItemClick; both dispatch
 * on the view id.
 */
public class MoveToDialog extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * The MessageDialog shown most recently for an invalid or failed answer; each error builds a
	 * new one.
	 */
	MessageDialog dialog;
	/**
	 * Only the request built last; every loader overwrites this field before queuing its own
	 * request.
	 */
	TextBodyRequest request;
	/**
	 * Each id holds -1 until a pick or an auto-assign answer sets it, and -1 is what goes to the
	 * server for a level not chosen. issueId is read once in onCreate.
	 */
	int issueId, projectId = -1, serviceId = -1, categoryId = -1,
			subCategoryId = -1, assignToId = -1, subItemId = -1;
	/**
	 * Null until loadServices, loadCategories or a spinner pick creates one; the response handlers
	 * dismiss whichever dialog the field holds when their answer arrives.
	 */
	ProgressDialog progressDialog;
	DropdownSpinner projectSpinner, serviceSpinner, categorySpinner,
			subCategorySpinner, subItemSpinner, assignToSpinner,
			prioritySpinner, firstSpinner, secondSpinner;
	/**
	 * A layout's background is set to border_color_gray when its spinner gets a pick.
	 */
	LinearLayout projectLayout, serviceLayout, categoryLayout,
			subCategoryLayout, assignToLayout, addressLayout, closeContainer;
	/**
	 * Each arrow opens its spinner through onClick.
	 */
	ImageView projectArrow, serviceArrow, categoryArrow, subCategoryArrow,
			 assignToArrow, subItemArrow;
	Button saveButton;
	EditText reasonInput;
	/**
	 * Filled by showProjects from the server's list; the project spinner's adapter shows this
	 * list.
	 */
	ArrayList<ProjectModel> projects;
	/**
	 * services is the server's list bound to the spinner by showServices; projectServices starts
	 * as the one-item placeholder and is later replaced by the picked project's own list.
	 */
	ArrayList<Services> services, projectServices;
	/**
	 * categories is indexed by spinner position when a category is picked, so it must stay the
	 * list the category adapter was built on; categoryItems only feeds the placeholder adapter.
	 */
	ArrayList<Categories> categories,categoryItems;
	ArrayList<SubCategories> subCategoryItems;
	/**
	 * Set from the picked sub-category and indexed by position on a sub-item pick; null until the
	 * first sub-category pick.
	 */
	ArrayList<SubItems> subItems;
	/**
	 * Starts as one placeholder entry, is replaced by showAssignees and is searched by
	 * applyAutoAssign to name the assignee id the server returns.
	 */
	ArrayList<ProjectAssigneesRequest> assignees;
	/**
	 * Its state goes out as the assign-to-group flag in both the auto-assign and the move
	 * requests.
	 */
	CheckBox groupCheckBox;
	/**
	 * Copies the checkbox state on each change made after a project is chosen.
	 */
	boolean assignToGroup;
	/**
	 * Taken from the last move acknowledgement; message is also the text of the dialog shown when
	 * a move answer fails the JSON check.
	 */
	String message = "", subMessage = "";
	boolean projectChanged = false;

	/**
	 * Asks the server for an assignee that fits the current project, service, category and
	 * sub-category. The body carries those ids as they stand (-1 where not chosen), -1 for
	 * requester and creator, the checkbox state and the current assignToId. The answer's first
	 * object sets the global group flag and the whole array goes on to applyAutoAssign.
	 */
	void requestAutoAssign() {
		Gson gson = new Gson();
		AutoAssign autoAssign = new AutoAssign();
		autoAssign.setProjectID(projectId);
		autoAssign.setServiceID(serviceId);
		autoAssign.setCategoryID(categoryId);
		autoAssign.setSubCategoryID(subCategoryId);
		autoAssign.setRequesterID(-1);
		autoAssign.setCreatorID(-1);
		autoAssign.setAssignToGroup(groupCheckBox.isChecked());
		autoAssign.setAssignToID(assignToId);
		autoAssign.setUserID(AppConfig.currentUser.getUserID());
		autoAssign.setLanguageID(AppConfig.currentUser.getLanguageID());
		autoAssign.setBranchID(AppConfig.currentUser.getBranchID());
		autoAssign.setCompanyID(AppConfig.currentUser.getCompanyID());
		String json = gson.toJson(autoAssign);
		request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl
				+ "Request/ProjectAutoAssign", FileUtils.getHeaders(),
				FileUtils.encryptRequest(json),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VolleyLog.v("Response:%n %s", response);
						// A body that fails to decrypt or parse, or that has no object 0, ends in
						// the catch, which only prints the trace; no message is shown.
						try {
							JSONArray array = new JSONArray(
									FileUtils.decryptResponse(response));
							// The value is compared as text, so only the exact text true counts as
							// a group answer.
							if (array.getJSONObject(0)
									.getString("IsAssignToGroup")
									.equals("true")) {
								// A group answer also raises the global AppConfig.autoAssignToGroup flag,
								// which later decides whether picking a subcategory reloads group
								// assignees or asks for auto-assignment again. An answer naming a
								// person clears it.
								AppConfig.autoAssignToGroup = true;
								// Checking the box fires its listener only when the state changes;
								// with a project chosen, that loads group assignees and sets
								// assignToId to -1 before applyAutoAssign below writes the
								// server's id back.
								groupCheckBox.setChecked(true);
							} else {
								AppConfig.autoAssignToGroup = false;
							}
							// applyAutoAssign gets its own parse of the same decrypted body and
							// reads object 0 again.
							applyAutoAssign(new JSONArray(
									FileUtils.decryptResponse(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
		// Volley runs the request off the UI thread and calls both listeners back on it, so the
		// handlers may touch views directly.
		Controller.getRequestQueue(this).add(request);
	}

	/**
	 * Must run after setContentView and before any of these view fields is used; onCreate keeps
	 * that order.
	 */
	void bindViews() {
		projectLayout = (LinearLayout) findViewById(R.id.LinearLayout_requestProject);
		serviceLayout = (LinearLayout) findViewById(R.id.LinearLayout_services);
		categoryLayout = (LinearLayout) findViewById(R.id.LinearLayout_Category);
		subCategoryLayout = (LinearLayout) findViewById(R.id.LinearLayout_SubCategory);
		assignToLayout = (LinearLayout) findViewById(R.id.LinearLayout_AssignTo);
		LinearLayout priority_layout = (LinearLayout) findViewById(R.id.LinearLayout_Priority);
		LinearLayout subItemLayout = (LinearLayout) findViewById(R.id.LinearLayout_SubItem);
		LinearLayout layout_additional = (LinearLayout) findViewById(R.id.container_additional_fields);
		projectSpinner = (DropdownSpinner) findViewById(R.id.spinnerProjects);
		serviceSpinner = (DropdownSpinner) findViewById(R.id.spinnerServices);
		categorySpinner = (DropdownSpinner) findViewById(R.id.spinnerCategory);
		subCategorySpinner = (DropdownSpinner) findViewById(R.id.spinnerSubCategory);
		prioritySpinner = (DropdownSpinner) findViewById(R.id.spinnerPriority);
		assignToSpinner = (DropdownSpinner) findViewById(R.id.spinnerAssignTo);
		subItemSpinner = (DropdownSpinner) findViewById(R.id.spinnerSubItem);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
		projectArrow = (ImageView) findViewById(R.id.arrow2);
		serviceArrow = (ImageView) findViewById(R.id.arrow3);
		categoryArrow = (ImageView) findViewById(R.id.arrow4);
		subCategoryArrow = (ImageView) findViewById(R.id.arrow5);
		assignToArrow = (ImageView) findViewById(R.id.arrow6);
		subItemArrow = (ImageView) findViewById(R.id.arrow8);
		addressLayout = (LinearLayout) findViewById(R.id.rl_address);
		saveButton = (Button) findViewById(R.id.btn_save);
		reasonInput = (EditText) findViewById(R.id.edt_Reason);
		closeContainer = (LinearLayout) findViewById(R.id.closeContainer);
	}

	/**
	 * First request of the screen, started from onCreate. The whole current user object is the
	 * body, and showProjects receives the decrypted array.
	 */
	void loadProjects() {
		Gson gson = new Gson();
		String profileObject = gson.toJson(AppConfig.currentUser);
		request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl
				+ "request/GetProjectList", FileUtils.getHeaders(),
				FileUtils.encryptRequest(profileObject),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VolleyLog.v("Response:%n %s", response);
						try {
							showProjects(new JSONArray(
									FileUtils.decryptResponse(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						// The project list is the first request, so no progress dialog may exist yet.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
		Controller.getRequestQueue(this).add(request);
	}

	/**
	 * Fetches the individual or the group assignees of a project, as the flag asks; showAssignees
	 * replaces the assignees list with the answer. Called from the checkbox listener, from
	 * applyAutoAssign's individual branch and from a sub-category pick.
	 */
	void loadProjectAssignees(int projectID, boolean assignToGroup) {
		Gson gson = new Gson();
		ProjectAssignees projectAssignees = new ProjectAssignees();
		projectAssignees.setProjectID(projectID);
		projectAssignees.setAssignToGroup(assignToGroup);
		projectAssignees.setUserID(AppConfig.currentUser.getUserID());
		projectAssignees.setLanguageID(AppConfig.currentUser.getLanguageID());
		projectAssignees.setBranchID(AppConfig.currentUser.getBranchID());
		projectAssignees.setCompanyID(AppConfig.currentUser.getCompanyID());
		String json = gson.toJson(projectAssignees);
		request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl
				+ "Request/GetProjectAssignees", FileUtils.getHeaders(),
				FileUtils.encryptRequest(json),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VolleyLog.v("Response:%n %s", response);
						try {
							showAssignees(new JSONArray(
									FileUtils.decryptResponse(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
		Controller.getRequestQueue(this).add(request);
	}

	/**
	 * Each call puts a new dialog, shown at once, into progressDialog before the request goes out,
	 * so the error and response handlers dismiss this one.
	 */
	void loadServices() {
		if (progressDialog != null) {
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(MoveToDialog.this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// Set after show so the custom layout replaces the view ProgressDialog builds when first
		// shown.
		progressDialog.setContentView(R.layout.custom_progress_dialog);

		Gson gson = new Gson();
		ServicesModel serviceModel = new ServicesModel();
		// Uses projectId as it stands; on the first load from showProjects no project is picked
		// yet, so -1 goes out.
		serviceModel.setProjectID(projectId);
		serviceModel.setBranchID(AppConfig.currentUser.getBranchID());
		serviceModel.setCompanyID(AppConfig.currentUser.getCompanyID());
		serviceModel.setLanguageID(AppConfig.currentUser.getLanguageID());
		serviceModel.setUserID(AppConfig.currentUser.getUserID());
		String modelObject = gson.toJson(serviceModel);
		request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl
				+ "request/GetProjectServices", FileUtils.getHeaders(),
				FileUtils.encryptRequest(modelObject),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VolleyLog.v("Response:%n %s", response);
						try {
							Log.e("Request 2",
									FileUtils.decryptResponse(response));
							showServices(new JSONArray(
									FileUtils.decryptResponse(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
		Controller.getRequestQueue(this).add(request);
	}

	/**
	 * Same pattern as loadServices, keyed by serviceId: a new dialog is shown, and showCategories
	 * binds the answer.
	 */
	void loadCategories() {
		if (progressDialog != null) {
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(MoveToDialog.this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setContentView(R.layout.custom_progress_dialog);
		Gson gson = new Gson();
		SubCategoryModel subCategoryModel = new SubCategoryModel();
		subCategoryModel.setServiceID(serviceId);
		subCategoryModel.setBranchID(AppConfig.currentUser.getBranchID());
		subCategoryModel.setCompanyID(AppConfig.currentUser.getCompanyID());
		subCategoryModel.setLanguageID(AppConfig.currentUser.getLanguageID());
		subCategoryModel.setUserID(AppConfig.currentUser.getUserID());
		String modelObject = gson.toJson(subCategoryModel);
		request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl
				+ "request/GetServiceCategories", FileUtils.getHeaders(),
				FileUtils.encryptRequest(modelObject),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VolleyLog.v("Response:%n %s", response);
						try {
							Log.e("Request 3",
									FileUtils.decryptResponse(response));
							showCategories(new JSONArray(
									FileUtils.decryptResponse(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
		Controller.getRequestQueue(this).add(request);
	}

	/**
	 * Runs on every Save tap and queues a new request each time. Each id goes out as the spinners
	 * and auto-assign answers last left it, and the reason is sent as typed, possibly empty.
	 */
	void submitMoveTo() {
		MoveTo moveTo = new MoveTo();
		moveTo.setBranchID(AppConfig.currentUser.getBranchID());
		moveTo.setUserID(AppConfig.currentUser.getUserID());
		moveTo.setCompanyID(AppConfig.currentUser.getCompanyID());
		moveTo.setLanguageID(AppConfig.currentUser.getLanguageID());
		moveTo.setIssueID(issueId);
		moveTo.setAssignToGroup(groupCheckBox.isChecked());
		moveTo.setAssignTo(assignToId);
		moveTo.setReason(reasonInput.getText().toString());
		moveTo.setProjectID(projectId);
		moveTo.setServiceID(serviceId);
		moveTo.setCategoryID(categoryId);
		moveTo.setSubCategoryID(subCategoryId);
		moveTo.setSubItemID(subItemId);
		Gson gson = new Gson();
		String moveToObject = gson.toJson(moveTo);
		request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl
				+ "Request/RequestMoveTo", FileUtils.getHeaders(),
				FileUtils.encryptRequest(moveToObject),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VolleyLog.v("Response:%n %s", response);
						try {
							// showMoveResult dismisses the progress dialog and reports the
							// server's acknowledgement.
							showMoveResult(new JSONArray(
									FileUtils.decryptResponse(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						error.printStackTrace();
					}
				});
		Controller.getRequestQueue(this).add(request);
	}

	/*
	 * SHOWING RESULTS
	 */
	void showProjects(JSONArray projectArray) {
		// The answer's element 0 holds the project array.
		JSONArray projectsArray;
		try {
			Log.e("HERE", "ShowwProjectType");
			if (FileUtils.isValidJson(projectArray.toString())) {
				// loadServices starts before the list is parsed and uses projectId as it stands,
				// which is -1 on the first load.
				loadServices();
				projectsArray = projectArray.getJSONArray(0);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ProjectModel>>() {

				}.getType();
				projects = gson.fromJson(projectsArray.toString(), listType);
				ProjectAdapter projectsAdapter = new ProjectAdapter(this,
						R.layout.custom_simple, projects);
				projectSpinner.setAdapter(projectsAdapter);
				projectSpinner.setText(getString(R.string.project));
				projectSpinner.setOnItemClickListener(this);
				// Only a list of exactly one project gets a preset position.
				if (projects.size() == 1) {
					projectSpinner.setSelectedPosition(1);
				}

			} else {
				Toast.makeText(this, getString(R.string.internetconnection),
						Toast.LENGTH_SHORT).show();

			}
			// Runs after both branches, so auto-assignment is asked for even after an invalid
			// project answer.
			requestAutoAssign();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.internetconnection),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the answer's element 0 as the service list, enables the spinner, then resets every id
	 * below the project.
	 */
	void showServices(JSONArray servicesArray) {
		JSONArray servicesJSONArray;
		try {
			if (FileUtils.isValidJson(servicesArray.toString())) {
				servicesJSONArray = servicesArray.getJSONArray(0);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Services>>() {

				}.getType();
				services = gson.fromJson(servicesJSONArray.toString(), listType);
				ServiceNameAdapter adapter = new ServiceNameAdapter(this,
						R.layout.custom_simple, services);
				serviceSpinner.setAdapter(adapter);
				serviceSpinner.setText(getString(R.string.service));
				serviceSpinner.setOnItemClickListener(this);
				serviceSpinner.setEnabled(true);
				// Example: after switching projects, a category id 7 and assignee 12 from the old
				// project are cleared to -1 here, so neither the auto-assign call below nor Save
				// sends them.
				serviceId = -1;
				categoryId = -1;
				subCategoryId = -1;
				subItemId = -1;
				assignToId = -1;
				requestAutoAssign();
			} else {
				// The same dialog covers an answer failing the JSON check and any exception while
				// parsing.
				dialog = new MessageDialog(this, "showResultServices", 3);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ERROR", e + "  1");
			dialog = new MessageDialog(this, "showResultServices", 3);
			dialog.show();
		}
	}

	void showCategories(JSONArray categoriesArray) {
		JSONArray categoriesJSONArray;
		try {
			if (FileUtils.isValidJson(categoriesArray.toString())) {
				// The category array is element 0 of the answer.
				categoriesJSONArray = categoriesArray.getJSONArray(0);
				Log.e("Size Array SubCat", "" + categoriesJSONArray.length());
				Gson gson = new Gson();

				Type listType = new TypeToken<ArrayList<Categories>>() {

				}.getType();
				categories = gson.fromJson(categoriesJSONArray.toString(),
						listType);
				Log.e("Size SubCat", "" + categories.size());
				CategoryAdapter adapter = new CategoryAdapter(this,
						R.layout.custom_simple, categories);
				categorySpinner.setAdapter(adapter);
				categorySpinner.setText(getString(R.string.select_category));
				categorySpinner.setOnItemClickListener(this);
				categorySpinner.setEnabled(true);
				Log.e("CAT SIZE SubCat", categories.size() + "");
				// A new category list invalidates the category, sub-category and sub-item
				// choices. The service choice is kept.
				categoryId = -1;
				subCategoryId = -1;
				subItemId = -1;
				requestAutoAssign();
				// subItems stays null until the first sub-category pick, so the size call fails
				// then and the inner catch keeps the outer error dialog from showing.
				try {
					Log.e("CAT SIZE SubCat", subItems.size() + "");
				} catch (Exception e) {
					Log.e("ERROR's", e + "");
				}
			} else {
				// Shown for an answer that fails the JSON check, as in the catch below.
				dialog = new MessageDialog(this, "showResultSubCat", 3);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ERROR", e + "");
			dialog = new MessageDialog(this, "showResultSubCat", 3);
			dialog.show();
		}
	}

	/**
	 * Takes the assignee the server picked as assignToId, so Save sends it, and fills the assignee
	 * spinner label with its name. The name is looked up by id in the currently loaded assignees
	 * list, and again by showAssignees when a reloaded list arrives.
	 */
	void applyAutoAssign(JSONArray assigneesArray) {
		try {
			// A null progressDialog makes this throw, and the catch then skips the whole update.
			progressDialog.dismiss();
			String result = null;
			Log.e("Here", "showResult_ReassignUsers_Download");
			if (FileUtils.isValidJson(assigneesArray.toString())) {
				JSONObject object = assigneesArray.getJSONObject(0);
				// assignToId takes the server's id before any lookup, so Save sends it even when
				// no loaded entry carries that id. A non-numeric value throws and leaves
				// assignToId unchanged.
				assignToId = Integer.parseInt(object.getString("AssignToID"));
				if (object.getString("IsAssignToGroup").equals("true")) {
					// Group answers are named from the current list, which the checkbox listener
					// may be reloading with group assignees at the same moment.
					for (ProjectAssigneesRequest assignee : assignees) {
						if (assignee.getAssignToID() == Integer.parseInt(object
								.getString("AssignToID"))) {
							result = assignee.getAssignToName();
							break;
						}
					}
				} else {
					// The individual assignee reload is asynchronous. The lookup below searches
					// the assignees list as it stands now, and the reload replaces that list when
					// its response arrives; showAssignees then names assignToId from it.
					loadProjectAssignees(projectId, false);
					// Example: answer AssignToID 12, not a group. assignToId becomes 12, an
					// individual reload is queued, and this loop searches the current list; if 12
					// is absent, the label is null until showAssignees names 12 from the reloaded
					// list.
					for (ProjectAssigneesRequest assignee : assignees) {
						if (assignee.getAssignToID() == Integer.parseInt(object
								.getString("AssignToID"))) {
							result = assignee.getAssignToName();
							break;
						}
					}
				}
				// result stays null when no entry matches.
				assignToSpinner.setText(result);
				assignToSpinner.setOnItemClickListener(this);
				assignToSpinner.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the assignee list with the server's element-0 array and rebinds the spinner. The
	 * label names assignToId when the new list holds it.
	 */
	void showAssignees(JSONArray assigneesArray) {
		// Dismisses before parsing, so the dialog closes even when the answer fails the check
		// below.
		try {
			progressDialog.dismiss();
			Log.e("Here", "showResult_ReassignUsers_Download");
			if (FileUtils.isValidJson(assigneesArray.toString())) {
				// The parameter is reassigned to the inner array, element 0 of the answer.
				assigneesArray = assigneesArray.getJSONArray(0);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ProjectAssigneesRequest>>() {

				}.getType();
				assignees = gson.fromJson(assigneesArray.toString(), listType);
				// An empty answer becomes one entry with id -1 and the select label, so the
				// spinner always has an item and picking it sets assignToId back to -1.
				if (assignees.size() == 0) {
					assignees.add(new ProjectAssigneesRequest(-1,
							getString(R.string.select)));
				}
				AssigneeListAdapter adapter = new AssigneeListAdapter(this,
						R.layout.custom_simple, assignees);
				// No break: when several entries share assignToId, the last one names the label;
				// with no match the label keeps its previous text.
				for (ProjectAssigneesRequest assignee : assignees) {
					if (assignee.getAssignToID() == assignToId) {
						assignToSpinner.setText(assignee.getAssignToName());
					}
				}
				assignToSpinner.setAdapter(adapter);
				assignToSpinner.setOnItemClickListener(this);
				assignToSpinner.setEnabled(true);
			} else {
				dialog = new MessageDialog(this,
						"showResult_ReassignUsers_Download", 2);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog = new MessageDialog(this,
					"showResult_ReassignUsers_Download", 2);
			dialog.show();
		}
	}

	/**
	 * Dismisses first; this throws when progressDialog is null, since the check is outside the
	 * try.
	 */
	void showMoveResult(JSONArray moveResultArray) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ACK result;
		try {

			if (FileUtils.isValidJson(moveResultArray.toString())) {
				Gson gson = new Gson();
				// The acknowledgement is read from element 1 of the answer, not element 0. A
				// missing element or a bad object ends in the catch below.
				result = gson.fromJson(moveResultArray.getJSONObject(1)
						.toString(), ACK.class);
				message = result.getMessage();
				subMessage = result.getSubMessage();
				// Code 1 closes the screen; any other code keeps it open for another try. The
				// toast shows in both cases and uses the application context, so it outlives the
				// finished activity.
				if (result.getCode() == 1) {
					finish();
				}
				Toast.makeText(getApplicationContext(), subMessage,
						Toast.LENGTH_SHORT).show();

			} else {
				// message still holds the previous acknowledgement's text, or the empty string
				// before any.
				dialog = new MessageDialog(this, message, 2);
				dialog.show();
			}
		} catch (Exception e) {
			// Any exception, including a missing element 1, shows the connection message.
			dialog = new MessageDialog(this,
					getString(R.string.internetconnection), 3);
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {

		// Arrows of dependent levels open their spinner only when it is enabled, that is after its
		// list has loaded.
		switch (v.getId()) {
		case R.id.arrow0:
			firstSpinner.performClick();
			break;
		case R.id.arrow1:
			secondSpinner.performClick();
			break;
		case R.id.arrow2:
			projectSpinner.performClick();
			break;
		case R.id.arrow3:
			if (serviceSpinner.isEnabled()) {
				serviceSpinner.performClick();
			}
			break;
		case R.id.arrow4:
			if (categorySpinner.isEnabled()) {
				categorySpinner.performClick();
			}
			break;
		case R.id.arrow5:
			if (subCategorySpinner.isEnabled()) {
				subCategorySpinner.performClick();
			}
			break;

		case R.id.arrow6:
			if (assignToSpinner.isEnabled()) {
				assignToSpinner.performClick();
			}
			break;
		case R.id.arrow7:
			if (subItemSpinner.isEnabled()) {
				prioritySpinner.performClick();
			}
			break;
		case R.id.arrow8:
			// Opens the sub-item spinner without checking whether it is enabled.
			subItemSpinner.performClick();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout first, so bindViews finds the views.
		setContentView(R.layout.item_moveto_dialog);
		bindViews();
		// getExtras must return a bundle holding IssueID; a missing key gives 0.
		issueId = getIntent().getExtras().getInt("IssueID");
		groupCheckBox = (CheckBox) findViewById(R.id.isgrouped);
		groupCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Both branches queue a request and then clear assignToId.
						// requestAutoAssign builds its body before the reset, so it still sends
						// the previous assignee id.
						if (projectId != -1) {
							if (isChecked) {
								loadProjectAssignees(projectId, isChecked);
							} else {
								requestAutoAssign();
							}
							assignToGroup = isChecked;
							assignToId = -1;
						} else {
							dialog = new MessageDialog(MoveToDialog.this,
									getString(R.string.please_select_project),
									3);
							dialog.show();
						}
					}
				});
		projectArrow.setOnClickListener(this);
		serviceArrow.setOnClickListener(this);
		categoryArrow.setOnClickListener(this);
		subCategoryArrow.setOnClickListener(this);
		assignToArrow.setOnClickListener(this);
		subItemArrow.setOnClickListener(this);

		// Each dependent spinner starts with one empty entry and stays disabled until its level's
		// list arrives.
		projectServices = new ArrayList<NewRequest.Services>();
		projectServices.add(new Services());
		ServiceNameAdapter serviceAdapter = new ServiceNameAdapter(this,
				R.layout.custom_simple, projectServices);
		serviceSpinner.setAdapter(serviceAdapter);
		serviceSpinner.setText(getString(R.string.service));
		serviceSpinner.setOnItemClickListener(this);
		serviceSpinner.setEnabled(false);

		categoryItems = new ArrayList<NewRequest.Categories>();
		categoryItems.add(new Categories());
		CategoryAdapter categoryAdapter = new CategoryAdapter(this,
				R.layout.custom_simple, categoryItems);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setText(getString(R.string.select_category));
		categorySpinner.setOnItemClickListener(this);
		categorySpinner.setEnabled(false);

		subCategoryItems = new ArrayList<SubCategories>();
		subCategoryItems.add(new SubCategories());
		SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(this,
				R.layout.custom_simple, subCategoryItems);
		subCategorySpinner.setAdapter(subCategoryAdapter);
		subCategorySpinner.setText(getString(R.string.select_subcategory));
		subCategorySpinner.setOnItemClickListener(this);
		subCategorySpinner.setEnabled(false);

		// applyAutoAssign searches this placeholder list until the first showAssignees replaces
		// it.
		assignees = new ArrayList<RequestClass.ProjectAssigneesRequest>();
		assignees.add(new ProjectAssigneesRequest());
		AssigneeAdapter assigneeAdapter = new AssigneeAdapter(this,
				R.layout.custom_simple, assignees, "0");
		assignToSpinner.setAdapter(assigneeAdapter);
		assignToSpinner.setText(getString(R.string.assignto));
		assignToSpinner.setOnItemClickListener(this);
		assignToSpinner.setEnabled(false);

		// Starts the load chain: showProjects calls loadServices and requestAutoAssign.
		loadProjects();

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMoveTo();
			}
		});

		// Closes without sending anything.
		closeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each case stores the picked id, relabels the spinner and starts the requests for the
		// levels below.
		switch (parent.getId()) {

		case R.id.spinnerProjects: {

			// Every value is read from the adapter item at the picked position.
			projectId = ((ProjectModel) parent.getItemAtPosition(position))
					.getProjectID();
			projectServices = ((ProjectModel) parent
					.getItemAtPosition(position)).getProjectServices();
			projectLayout.setBackground(getApplicationContext().getResources()
					.getDrawable(R.drawable.border_color_gray));
			projectSpinner.setText(((ProjectModel) parent
					.getItemAtPosition(position)).getProjectName());
			((ProjectModel) parent.getItemAtPosition(position))
					.isEnableMapLocation();
			// The address row is hidden on every project pick.
			addressLayout.setVisibility(View.GONE);

			// Services
			progressDialog.dismiss();
			// loadServices shows a new dialog; the old one is dismissed just above, which throws
			// if none was ever created.
			loadServices();
			// Sent before showServices resets the lower ids, so this request still carries the
			// previous project's service and category.
			requestAutoAssign();
			// Unchecking fires the listener only when the box was checked; it then asks for
			// auto-assignment again and clears assignToId.
			groupCheckBox.setChecked(false);
			if (projectChanged) {
				projectChanged = true;
			}

			break;
		}
		case R.id.spinnerServices: {
			// The service id is stored before loadCategories reads it.
			serviceId = ((Services) parent.getItemAtPosition(position))
					.getServiceID();

			serviceLayout.setBackground(getApplicationContext().getResources()
					.getDrawable(R.drawable.border_color_gray));
			serviceSpinner.setText(((Services) parent
					.getItemAtPosition(position)).getServiceName());
			loadCategories();
			// Closes the dialog loadCategories just showed, before its answer arrives.
			progressDialog.dismiss();
			requestAutoAssign();

			break;
		}
		case R.id.spinnerCategory: {

			// The id comes from the adapter item, while the sub-categories come from categories by
			// the same position; both refer to one category only while the adapter holds that
			// list.
			categoryId = ((Categories) parent.getItemAtPosition(position))
					.getCategoryID();
			categoryLayout.setBackground(getApplicationContext().getResources()
					.getDrawable(R.drawable.border_color_gray));
			subCategoryItems = categories.get(position).getSubCategories();
			categorySpinner.setText(((Categories) parent
					.getItemAtPosition(position)).getCategoryDesc());
			// The adapter is rebuilt for a non-empty list. A category without sub-categories
			// disables the list, so the previous category's sub-categories can't be picked.
			if (subCategoryItems != null && subCategoryItems.size() != 0) {
				SubCategoryAdapter adapter = new SubCategoryAdapter(this,
						R.layout.custom_simple, subCategoryItems);
				subCategorySpinner.setAdapter(adapter);
				subCategorySpinner.setText(getString(R.string.select_subcategory));
				subCategorySpinner.setOnItemClickListener(this);
				subCategorySpinner.setEnabled(true);
			} else {
				subCategorySpinner.setText(getString(R.string.select_subcategory));
				subCategorySpinner.setEnabled(false);
			}
			// A new category makes earlier sub-category and sub-item picks stale.
			subCategoryId = -1;
			subItemId = -1;
			if (progressDialog != null) {
				progressDialog = null;
			}
			// The dialog is shown and closed at once, which leaves progressDialog non-null for
			// later handlers that dismiss it.
			progressDialog = new ProgressDialog(MoveToDialog.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.dismiss();
			// Asks again with the new category id and sub-category -1.
			requestAutoAssign();

			break;
		}
		case R.id.spinnerSubCategory: {
			// The sub-category id is stored before the requests below read it.
			subCategoryId = ((SubCategories) parent.getItemAtPosition(position))
					.getSubCategoryID();
			subCategoryLayout.setBackground(getApplicationContext()
					.getResources().getDrawable(R.drawable.border_color_gray));
			subCategorySpinner.setText(((SubCategories) parent
					.getItemAtPosition(position)).getSubCategoryDesc());

			try {
				// A null list or a failing size call lands in the catch; subItems then keeps
				// whatever value it got.
				subItems = ((SubCategories) parent
						.getItemAtPosition(position)).getSubItems();
				Log.e("SIZE_OF_SUBITEMLIST:", subItems.size() + "");
			} catch (Exception ex) {
				Log.e("ER!@", ex + "");
			}
			// Group assignees and auto-assignment are reloaded here only when the sub-category has
			// items. Without any, the sub-item list is disabled, so the previous sub-category's
			// sub-items can't be picked.
			if (subItems != null && subItems.size() != 0) {

				SubItemsAdapter adapter = new SubItemsAdapter(this,
						R.layout.custom_simple, subItems);
				subItemSpinner.setAdapter(adapter);
				subItemSpinner.setText("Select SubItem");
				subItemSpinner.setOnItemClickListener(this);
				subItemSpinner.setEnabled(true);
				// With sub-items present and the group flag off, this branch and the check below
				// each queue an auto-assign request, so two go out.
				loadProjectAssignees(projectId, true);
				requestAutoAssign();
			} else {
				subItemSpinner.setText("");
				subItemSpinner.setEnabled(false);
			}
			// A new sub-category makes any earlier sub-item pick stale.
			subItemId = -1;
			if (progressDialog != null) {
				progressDialog = null;
			}
			// Shown and closed at once, like the category case, so progressDialog stays non-null.
			progressDialog = new ProgressDialog(MoveToDialog.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.dismiss();
			// autoAssignToGroup is set from an earlier auto-assign answer that said the assignee is a
			// group. In that case group assignees are reloaded instead of asking for
			// auto-assignment again.
			if (AppConfig.autoAssignToGroup) {
				loadProjectAssignees(projectId, true);
			} else {
				requestAutoAssign();
			}
			break;
		}

		case R.id.spinnerSubItem: {
			// Indexed straight into subItems, so the list must be the one the sub-item adapter was
			// built on.
			subItemId = subItems.get(position).getSubItemID();
			subCategoryLayout.setBackground(getApplicationContext()
					.getResources().getDrawable(R.drawable.border_color_gray));
			subItemSpinner
					.setText(subItems.get(position).getSubItemDesc()
							.toString());
			// Same show-and-close step as the other pick cases.
			if (progressDialog != null) {
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(MoveToDialog.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.dismiss();
			// Asks again for auto-assignment once a sub-item is picked.
			requestAutoAssign();
			break;
		}

		case R.id.spinnerAssignTo: {
			// A manual pick overrides any auto-assigned id; no new request is sent, and Save sends
			// this id.
			assignToId = ((ProjectAssigneesRequest) parent
					.getItemAtPosition(position)).getAssignToID();
			assignToLayout.setBackground(getApplicationContext()
					.getResources().getDrawable(R.drawable.border_color_gray));
			assignToSpinner.setText(((ProjectAssigneesRequest) parent
					.getItemAtPosition(position)).getAssignToName());
			// Throws if no progress dialog was created yet.
			progressDialog.dismiss();

			break;
		}

		}

	}

}
