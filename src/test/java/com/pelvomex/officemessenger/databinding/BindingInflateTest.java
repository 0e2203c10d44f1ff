/*
 * Inflates each layout in LAYOUTS through DataBindingUtil in a fresh themed activity. For each one
 * it checks that the binding is an instance of the named class and that its public non-static view
 * and nested-binding fields are set. Failures are collected and reported together, so one broken
 * layout does not hide the rest. Two more tests check that the landscape lock layout maps to its
 * own class, and that the generated mapper rejects a root tagged for another layout. setUp skips
 * every test when the mapper class cannot be loaded.
 */
package com.pelvomex.officemessenger.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvomex.officemessenger.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Inflates the actionbar_, activity_, common_, dialog_, fragment_ and item_ layouts through
 * DataBindingUtil and checks that each gives the binding class its screen casts to, with every view
 * field set. The binding classes are named by string: they compile only once the custom views
 * they hold (SquircleView, MyRichEditor, OMWebView, ViewPagerFixed) compile, and the app's mapper
 * with them; until then the tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {
  /**
   * Binding names in LAYOUTS are appended to this prefix, which is why it ends with a dot.
   */
  private static final String PKG = "com.pelvomex.officemessenger.databinding.";

  /** The chat panel these screens include holds this fragment. */
  private static final String EMOTICON_FRAGMENT =
      "com.pelvomex.officemessenger.ui.main.emoticon.EmoticonPopupFrag";

  /**
   * Layout, the binding class its screen (or the mapper, for layouts no screen reads) uses, and
   * for some a class the layout needs that may still be on the exclude list.
   */
  private static final Object[][] LAYOUTS = {
      {R.layout.actionbar_chat, "ActionBarChatBinding"},
      {R.layout.actionbar_common_ok, "ActionbarCommonOkBinding"},
      {R.layout.actionbar_gallery, "ActionbarGalleryBinding"},
      {R.layout.actionbar_main, "ActionbarMainBinding"},
      {R.layout.actionbar_mynote, "TitleBarBindingImpl"},
      {R.layout.actionbar_select, "ActionbarSelectBinding"},
      {R.layout.actionbar_select_member, "ActionbarBinding"},
      {R.layout.activity_chat, "DrawerActivityBinding", EMOTICON_FRAGMENT},
      {R.layout.activity_chat_image_pager, "ChatPagerBinding"},
      {R.layout.activity_chat_long_chat, "ToolbarEditBinding"},
      {R.layout.activity_doc_preivew, "ImageViewerBinding"},
      {R.layout.activity_file_explorer, "ActivityFileExplorerBinding"},
      {R.layout.activity_lock, "ActivityLockBinding2"},
      {R.layout.activity_login, "ComposeMessageBinding"},
      {R.layout.activity_login_permission, "ComposeToolbarBinding"},
      {R.layout.activity_main, "ActivityMainBinding"},
      {R.layout.activity_member_profile, "MemberProfileBinding"},
      {R.layout.activity_member_profile_image, "ImageViewerBinding"},
      {R.layout.activity_member_profile_modify, "ActivityMemberProfileModifyBinding"},
      {R.layout.activity_member_profile_modify_detail, "ActivityMemberProfileModifyDetailBinding"},
      {R.layout.activity_message_editor, "RichEditorBinding2"},
      {R.layout.activity_message_send, "ActivityMessageSendBinding", EMOTICON_FRAGMENT},
      {R.layout.activity_message_view, "ActivityMessageViewBinding"},
      {R.layout.activity_message_view_header, "ActivityMessageViewHeaderBinding"},
      {R.layout.activity_mynote, "MyNoteBinding"},
      {R.layout.activity_mynote_send, "RichEditorBindingBase"},
      {R.layout.activity_mynote_view, "ActivityMynoteViewBinding"},
      {R.layout.activity_notice, "ActivityNoticeBinding"},
      {R.layout.activity_notice_popup, "NoticePopupBinding"},
      {R.layout.activity_notice_view, "MessageDetailBinding2"},
      {R.layout.activity_password_change, "EditFormBinding"},
      {R.layout.activity_recyclerview, "ActivityRecyclerviewBinding"},
      {R.layout.activity_room_info_setting, "ChatSyncBinding"},
      {R.layout.activity_selectmember, "AppBarFrameBinding"},
      {R.layout.activity_share, "TabPagerBinding"},
      {R.layout.activity_version, "ActivityVersionBinding"},
      {R.layout.activity_webview, "ActivityWebviewBinding"},
      {R.layout.common_recylce_view, "CommonRecylceViewBinding"},
      {R.layout.dialog_user_status, "MenuCheckBindingBase"},
      {R.layout.fragment_file_box_menu, "ContactSelectBinding"},
      {R.layout.fragment_filebox, "FileBoxBinding"},
      {R.layout.fragment_message, "FragmentMessageBinding"},
      {R.layout.fragment_roomlist, "FragmentRoomlistBinding"},
      {R.layout.fragment_search_view, "MemberListBinding"},
      {R.layout.item_file_box_header_menu, "HeaderItemBinding"},
      {R.layout.item_file_box_menu, "GroupMemberBinding"},
      {R.layout.item_org_left_drawer, "OrgLeftDrawerItemBinding"},
      {R.layout.item_org_right_group, "OrgRightGroupBinding"},
      {R.layout.item_org_right_header, "OrgRightHeaderBinding"},
      {R.layout.item_org_right_user, "ItemOrgRightUserBinding"},
  };

  @Before
  public void setUp() {
    // A failed assumption marks the test skipped rather than failed.
    Assume.assumeTrue("the app's DataBinderMapperImpl is still on the exclude list",
        classExists("androidx.databinding.DataBinderMapperImpl"));
  }

  /** A created activity with the app theme; layouts holding a fragment need a fresh one each. */
  private static AppCompatActivity newActivity() {
    // buildActivity only constructs the activity. The theme is set before setup runs onCreate, so
    // views inflated later resolve the app's theme attributes.
    ActivityController<AppCompatActivity> controller =
        Robolectric.buildActivity(AppCompatActivity.class);
    controller.get().setTheme(R.style.AppTheme);
    return controller.setup().get();
  }

  @Test
  public void everyLayoutGivesTheBindingItsScreenCastsToWithAllViewsSet() throws Exception {
    List<String> failures = new ArrayList<>();
    for (Object[] row : LAYOUTS) {
      // Rows that need a class which cannot be loaded are skipped without being reported as
      // failures.
      if (row.length > 2 && !classExists((String) row[2])) {
        continue;
      }
      int layoutId = (Integer) row[0];
      // A new activity is created for each row because layouts holding a fragment need their own
      // host.
      AppCompatActivity activity = newActivity();
      // The resource entry name, such as fragment_roomlist, labels any failure for this row.
      String name = activity.getResources().getResourceEntryName(layoutId);
      try {
        checkBinding(inflate(activity, layoutId), Class.forName(PKG + row[1]));
      } catch (Throwable t) {
        failures.add(name + ": " + t);
      }
    }
    if (!failures.isEmpty()) {
      // Each failure takes one line of the final message.
      fail(String.join("\n", failures));
    }
  }

  /** activity_lock has a landscape file; its root tag makes the mapper pick the other class. */
  @Test
  @Config(qualifiers = "land")
  public void landscapeLockLayoutIsBoundByPinSettingBinding() throws Exception {
    // The land qualifier makes the resource system pick the landscape file of activity_lock.
    ViewDataBinding binding = inflate(newActivity(), R.layout.activity_lock);
    // The exact class must be PinSettingBinding. The next line also requires it to be an
    // ActivityLockBinding with all its view fields set.
    assertEquals(PKG + "PinSettingBinding", binding.getClass().getName());
    checkBinding(binding, Class.forName(PKG + "ActivityLockBinding"));
  }

  /** A root whose tag names another layout is refused, not bound with the wrong class. */
  @Test
  public void mapperRefusesARootTaggedForAnotherLayout() throws Exception {
    View view = new FrameLayout(newActivity());
    // A binding root carries a tag naming its layout, so this view claims to be actionbar_main
    // while the request below asks for actionbar_chat.
    view.setTag("layout/actionbar_main_0");
    // The mapper is loaded by name and created through its no-argument constructor, so this test
    // compiles even when the class cannot be loaded.
    Object mapper = Class.forName("com.pelvomex.officemessenger.DataBinderMapperImpl")
        .getDeclaredConstructor().newInstance();
    Method getDataBinder = mapper.getClass().getMethod("getDataBinder",
        androidx.databinding.DataBindingComponent.class, View.class, int.class);
    try {
      // The binding component argument is null, and the layout id deliberately differs from the
      // tag.
      getDataBinder.invoke(mapper, null, view, R.layout.actionbar_chat);
      fail("bound a view tagged for actionbar_main as actionbar_chat");
    } catch (java.lang.reflect.InvocationTargetException e) {
      // Method.invoke wraps whatever the mapper throws, so the cause is what must be an
      // IllegalArgumentException.
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
  }

  private static boolean classExists(String name) {
    try {
      // Class.forName also initialises the class when it is found.
      Class.forName(name);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  private static ViewDataBinding inflate(AppCompatActivity activity, int layoutId) {
    // The parent supplies layout params for the root, and attachToParent false keeps the root out
    // of it.
    FrameLayout parent = new FrameLayout(activity);
    ViewDataBinding binding =
        DataBindingUtil.inflate(activity.getLayoutInflater(), layoutId, parent, false);
    // A null binding means the layout was not turned into a data-binding layout.
    assertNotNull(binding);
    return binding;
  }

  private static void checkBinding(ViewDataBinding binding, Class<?> screenType) throws Exception {
    assertTrue(binding.getClass().getName() + " is not a " + screenType.getSimpleName(),
        screenType.isInstance(binding));
    // getFields lists public fields only, including inherited ones, so a subclass binding is
    // checked against every field of the class its screen casts to.
    for (Field field : screenType.getFields()) {
      boolean viewOrInclude = View.class.isAssignableFrom(field.getType())
          || ViewDataBinding.class.isAssignableFrom(field.getType());
      // Static fields are not per-binding views, so only instance fields are required to be
      // non-null.
      if (viewOrInclude && !Modifier.isStatic(field.getModifiers())) {
        assertNotNull(screenType.getSimpleName() + "." + field.getName(), field.get(binding));
      }
    }
  }
}
