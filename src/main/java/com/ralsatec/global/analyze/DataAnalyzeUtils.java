/*
 * Sends analytics events from the SDK's login, payment, role, dialog and network code to an
 * analytics library that it reaches only by reflection. Each public helper packs its arguments
 * into a JSONObject, adding the order fields from getJsonOrder where an order is involved, and
 * hands it to a track method. The track methods drop the event unless startDataAnalyze has set
 * sInited, and otherwise call the library through the instance cached by getDataAPI. Startup
 * stores the application context, chooses the server URL, initialises the library and registers
 * two dynamic proxies that rebuild the public and game property objects from Global on every call.
 * Static fields carry the last order and pay type between getOrderInfo, generateOrderResult and
 * cpPayResult, and a listener proxy passes captured events on as JSON strings.
 */
package com.ralsatec.global.analyze;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralsatec.global.Config;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.domain.WebOrderResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IDataEventListener;
import com.ralsatec.global.reflect.AppsFlyerIds;
import com.ralsatec.global.reflect.FirebaseBridge;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.fancybuttons.DeviceIdProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集工具类
 */
public class DataAnalyzeUtils {
  /**
   * Tag shared by the Log and Logger calls; the debug messages it labels are short codes, not
   * event names.
   */
  private static final String TAG = "hgsdk.data";
  /**
   * Gate checked by every track-style method; only the two-argument startDataAnalyze sets it, and
   * nothing sets it back to false.
   */
  private static boolean sInited = false;

  /**
   * Application context stored at startup and used where no context is passed in: the property
   * builders, netDomainStatus and the context-free trackException.
   */
  private static Context sContext;
  /**
   * Filled lazily by getDataAPI with the library's shared instance; setDataEventListener reads it
   * directly and does nothing while it is still null.
   */
  private static Object sDataApi;

  /**
   * Sent as the type argument to initialDataApi and as the first argument of both property
   * registrations.
   */
  public static final String SDK_TYPE = "global";

  /**
   * Set by the two-argument startDataAnalyze to the given URL, or to a built-in default when that
   * URL is null or empty.
   */
  public static String SERVER_URL;


  /**
   * 登录发起调用
   *
   * @param pContext 上下文对象
   */

  public static void cpClickLogin(Context pContext) {
    // Event with no properties; like every helper here, it is dropped silently if the module has
    // not been started.
    track(pContext, "g_l_call");
  }

  /**
   * 后台静默登陆 发起调用
   *
   * @param pContext
   */
  public static void cpClickLoginNoUI(Context pContext) {
    // Background login uses its own event name, separate from the interactive login that
    // cpClickLogin tracks.
    track(pContext, "login_click_bg");
  }

  /**
   * 埋点，附带用户 id 与游戏 id
   *
   * @param pContext   上下文对象
   * @param event_name 事件名称
   * @param oper_type  操作类型，"0" 时不上报
   * @param is_success 是否成功
   * @param reason     原因
   */
  public static void buriedPoint(Context pContext, String event_name, String oper_type, String is_success, String reason) {
    try {
      JSONObject obj = new JSONObject();
      // user_id is added only when a login result exists, so events sent before login carry
      // game_id but no user_id; getGameProperties puts an empty string instead.
      UserInfo userInfo = Global.getInstance().getLoginResult();
      if (userInfo != null) {
        obj.put("user_id", userInfo.getSuid());
      }
      obj.put("game_id", Global.getInstance().getGameId());
      obj.put("is_success", is_success);
      obj.put("reason", reason);
      // The value "0" works as a sentinel: oper_type "0" sends no oper_type key, while "2" sends
      // oper_type "2".
      if (!oper_type.equals("0")) {
        obj.put("oper_type", oper_type);
      }
      track(pContext, event_name, obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 登录点击
   *
   * @param pContext       上下文对象
   * @param is_interface   是否接入
   * @param login_type     登录渠道
   * @param is_one_key_log 是否开启一键登录
   */
  public static void chooseLoginType(Context pContext, String is_interface, String login_type, String is_one_key_log) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("is_interface", is_interface);
      obj.put("login_type", login_type);
      obj.put("is_one_key_log", is_one_key_log);
      // Same three login fields as callChooseLoginType, under a different event name, so choosing
      // a login type and invoking it are recorded as separate steps.
      track(pContext, "g_l_chologtype", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 登录信息返回给用户
   *
   * @param pContext
   * @param is_interface
   * @param login_type
   * @param is_one_key_log
   * @param is_success
   * @param reason
   */
  public static void loginUserAccount(Context pContext, String is_interface, String login_type, String is_one_key_log, String is_success, String reason) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("is_interface", is_interface);
      obj.put("login_type", login_type);
      obj.put("is_one_key_log", is_one_key_log);
      obj.put("is_success", is_success);
      obj.put("reason", reason);
      // Same five fields as loginCheckCallBack and loginCallBack; only the event name tells these
      // three login stages apart.
      track(pContext, "g_l_backchamsg_to_u", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 登录校验结果
   *
   * @param pContext
   * @param is_interface
   * @param login_type
   * @param is_one_key_log
   * @param is_success
   * @param reason
   */
  public static void loginCheckCallBack(Context pContext, String is_interface, String login_type, String is_one_key_log, String is_success, String reason) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("is_interface", is_interface);
      obj.put("login_type", login_type);
      obj.put("is_one_key_log", is_one_key_log);
      obj.put("is_success", is_success);
      obj.put("reason", reason);
      // Event for the login check result, with the same payload shape as loginUserAccount.
      track(pContext, "g_l_getcheckmsg", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 渠道登录回调
   *
   * @param pContext
   * @param is_interface   是否接入
   * @param login_type     登录渠道
   * @param is_one_key_log 是否开启一键登录
   * @param is_success     是否成功
   * @param reason         原因
   */
  public static void loginCallBack(Context pContext, String is_interface, String login_type, String is_one_key_log, String is_success, String reason) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("is_interface", is_interface);
      obj.put("login_type", login_type);
      obj.put("is_one_key_log", is_one_key_log);
      obj.put("is_success", is_success);
      obj.put("reason", reason);
      // Event for the channel's own login callback, sent with the same five fields.
      track(pContext, "g_l_back3log", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 展示登录界面
   *
   * @param pContext 上下文对象
   */
  public static void showLoginWindow(Context pContext) {
    track(pContext, "g_l_view_start");
  }


  /**
   * 用户切换账号调用
   *
   * @param pContext
   */
  public static void switchAccount(Context pContext) {
    track(pContext, "g_switch_account");
  }


  /**
   * 调用所选登录方式
   *
   * @param pContext       上下文对象
   * @param is_interface   是否接入
   * @param login_type     登录类型
   * @param is_one_key_log 是否开启一键登录
   */
  public static void callChooseLoginType(Context pContext, String is_interface, String login_type, String is_one_key_log) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("is_interface", is_interface);
      obj.put("login_type", login_type);
      obj.put("is_one_key_log", is_one_key_log);
      // Shares the payload of chooseLoginType but records that the chosen login was invoked.
      track(pContext, "g_l_call3log", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 调用 hg 界面的类型
   *
   * @param pContext 上下文对象
   * @param type     类型
   */
  public static void callHgActivityType(Context pContext, String type) {
    try {
      JSONObject obj = new JSONObject();
      // The single type value is the whole payload, with no user or order fields.
      obj.put("type", type);
      track(pContext, "g_l_call_hg_type", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 用户支付结果，参数为空时使用之前保存的订单信息
   *
   * @param pContext    上下文对象
   * @param orderResult 订单结果
   * @param orderInfo   订单信息
   */
  public static void cpPayResult(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type, String result, String reason) {
    try {
      // A null argument falls back to what earlier calls saved: orderResult and orderInfo come
      // from the OrderResult form of generateOrderResult, and pay_type comes from getOrderInfo.
      // For example, getOrderInfo with "card" followed by cpPayResult with a null pay_type reports
      // pay_type "card".
      if (orderResult == null) {
        orderResult = sOrderResult;
      }
      if (orderInfo == null) {
        orderInfo = sOrderInfo;
      }
      if (pay_type == null) {
        pay_type = sPayType;
      }
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      // result and reason have no fallback; they always come from the arguments.
      obj.put("result", result);
      obj.put("reason", reason);
      track(pContext, "g_p_backpaymsg_tou", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The saved state is cleared after every call, whether or not the event was built, so a second
    // cpPayResult with null arguments builds an empty order object.
    sOrderInfo = null;
    sOrderResult = null;
    sPayType = null;
  }

  /**
   * One static slot per value, so only one payment flow at a time is remembered; a new
   * generateOrderResult overwrites the previous order.
   */
  private static OrderInfo sOrderInfo;
  private static OrderResult sOrderResult;
  /**
   * Written by getOrderInfo, then read and cleared by cpPayResult.
   */
  private static String sPayType;

  /**
   * 获取订单结果，并保存订单信息供支付结果采集使用
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void generateOrderResult(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type, String result, String reason) {
    try {
      // Saves the order for a later cpPayResult call. The WebOrderResult overload below does not
      // save anything, so a result that follows it falls back to nulls unless the caller passes
      // the order in.
      sOrderInfo = orderInfo;
      // Saved before the JSON is built, so the order is still remembered if a put below fails.
      sOrderResult = orderResult;
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      obj.put("result", result);
      obj.put("reason", reason);
      // Same event name as the WebOrderResult overload; the two differ only in the fields that
      // their getJsonOrder forms fill.
      track(pContext, "g_p_order_get", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取订单结果
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void generateOrderResult(Context pContext, WebOrderResult orderResult, OrderInfo orderInfo, String pay_type, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      obj.put("result", result);
      obj.put("reason", reason);
      track(pContext, "g_p_order_get", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the step where an order is handed to payment; unlike generateOrderResult, it saves
   * nothing for cpPayResult.
   */
  public static void generateOrderToPay(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      obj.put("result", result);
      obj.put("reason", reason);
      track(pContext, "g_p_order_topay", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Web-order counterpart of the method above, with the same event name and extra fields.
   */
  public static void generateOrderToPay(Context pContext, WebOrderResult orderResult, OrderInfo orderInfo, String pay_type, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      obj.put("result", result);
      obj.put("reason", reason);
      track(pContext, "g_p_order_topay", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 唤醒支付列表点击
   *
   * @param pContext   上下文对象
   * @param orderResult
   * @param orderInfo
   */
  public static void getPayList(Context pContext, OrderResult orderResult, OrderInfo orderInfo) {
    try {
      // Only the order fields are sent; a JSONException from getJsonOrder skips the event.
      track(pContext, "g_p_paylist_start", getJsonOrder(orderResult, orderInfo));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 返回支付方式列表
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void returnPayList(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_list, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      // pay_list is sent as the caller's string, unparsed.
      obj.put("pay_list", pay_list);
      obj.put("result", result);
      obj.put("reason", reason);
      track(pContext, "g_p_paylist_get", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 展示支付列表
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void showPayListWindow(Context pContext, OrderResult orderResult, OrderInfo orderInfo) {
    try {
      // Same order-only payload as getPayList, under the event for showing the list.
      track(pContext, "g_p_list_layout_start", getJsonOrder(orderResult, orderInfo));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 下单，并保存支付方式供支付结果采集使用
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void getOrderInfo(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type) {
    try {
      // Saved before the JSON is built, so cpPayResult can fall back to it even if building this
      // event fails; a later getOrderInfo replaces it.
      sPayType = pay_type;
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      track(pContext, "g_p_orderto_gs", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 获取渠道订单信息
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void clientGetOrderInfo(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("result", result);
      obj.put("reason", reason);
      // Order fields plus result and reason, with no pay type.
      track(pContext, "g_p_getumsg", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 客户端获取第三方支付信息
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void thirdPayResult(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      obj.put("result", result);
      obj.put("reason", reason);
      // Same payload shape as generateOrderResult, under the event for the third-party payment
      // result.
      track(pContext, "g_p_getpaymsg", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 从 SDK 获取 ticket
   *
   * @param pContext
   * @param channelOrder
   * @param orderResult
   * @param orderInfo
   * @param pay_type
   */
  public static void getTicketFromSDK(Context pContext, String channelOrder, OrderResult orderResult, OrderInfo orderInfo, String pay_type) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      // The same channelOrder value fills both channel_order and ticket_id.
      obj.put("channel_order", channelOrder);
      obj.put("ticket_id", channelOrder);
      track(pContext, "g_p_get_ticket", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }


  /**
   * 服务端返回订单验证结果
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   * @param ticket
   * @param channel
   * @param result
   * @param reason
   */
  public static void getTicketFromServer(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String ticket, String channel, String result, String reason) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      // Here the channel is passed in on its own, while sendTicketToServer fills channel from
      // pay_type.
      obj.put("channel", channel);
      obj.put("ticket_id", ticket);
      obj.put("result", result);
      obj.put("reason", reason);
      track(pContext, "g_p_getcheck_ticket", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 用户选择支付方式
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void selectPayMethod(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      // Order fields plus the pay type the user picked.
      track(pContext, "g_p_choice_type", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 发送 ticket 到服务器
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   * @param ticket
   * @param pay_type
   */
  public static void sendTicketToServer(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String ticket, String pay_type) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      // ticket fills both ticket_id and channel_order, matching getTicketFromSDK, and pay_type
      // goes under the key channel rather than pay_type.
      obj.put("ticket_id", ticket);
      obj.put("channel_order", ticket);
      obj.put("channel", pay_type);

      track(pContext, "g_p_back_ticket_togs", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }


  /**
   * 用户点击支付
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   */
  public static void callPayMethod(Context pContext, OrderResult orderResult, OrderInfo orderInfo) {
    try {

      // Only the order fields are sent for the pay click.
      track(pContext, "g_p_call", getJsonOrder(orderResult, orderInfo));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 调用第三方支付
   *
   * @param pContext
   * @param pay_type
   */
  public static void callThirdPay(Context pContext, String pay_type) {
    try {
      JSONObject obj = new JSONObject();
      // Carries no order fields, only the pay type.
      obj.put("pay_type", pay_type);

      track(pContext, "g_p_call_third_pay", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 用户购买的商品到账
   *
   * @param pContext
   * @param orderResult
   * @param orderInfo
   * @param pay_type
   */
  private static void goodArrive(Context pContext, OrderResult orderResult, OrderInfo orderInfo, String pay_type) {
    try {
      JSONObject obj = getJsonOrder(orderResult, orderInfo);
      obj.put("pay_type", pay_type);
      // Order fields plus pay type, under the item delivery event.
      track(pContext, "g_p_item_flow", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the shared order fields. When both arguments are null the result is an empty object.
   * goods_id from orderResult overwrites the one taken from orderInfo.
   */
  private static JSONObject getJsonOrder(OrderResult orderResult, OrderInfo orderInfo) throws JSONException {
    JSONObject obj = new JSONObject();
    if (orderInfo != null) {
      // usdk_order comes only from orderInfo, so it is missing when orderInfo is null.
      obj.put("usdk_order", orderInfo.getCpOrder());
      obj.put("goods_id", orderInfo.getGoodsId());
    }
    if (orderResult != null) {
      obj.put("goods_id", orderResult.getGoodsId());
      obj.put("goods_name", orderResult.getGoodsName());
      obj.put("coin_type", orderResult.getCurrency());
      obj.put("amount", orderResult.getAmount());
      obj.put("goods_info", orderResult.getGoodsDesc());
      obj.put("gsdk_order", orderResult.getHgOrderNum());
      // amount and total_amount carry the same value from getAmount.
      obj.put("total_amount", orderResult.getAmount());
    }
    return obj;
  }

  /**
   * WebOrderResult variant. Unlike the OrderResult form it never sends goods_info, and it takes
   * only usdk_order from orderInfo, not goods_id.
   */
  private static JSONObject getJsonOrder(WebOrderResult order, OrderInfo orderInfo) throws JSONException {
    JSONObject obj = new JSONObject();
    if (order != null) {
      obj.put("goods_id", order.getGoodsId());
      obj.put("goods_name", order.getGoodsName());
      obj.put("coin_type", order.getCurrency());
      obj.put("amount", order.getAmount());
      obj.put("gsdk_order", order.getHgOrderNum());
      // total_amount again repeats amount.
      obj.put("total_amount", order.getAmount());
    }
    if (orderInfo != null) {
      // usdk_order is the only field this form takes from orderInfo.
      obj.put("usdk_order", orderInfo.getCpOrder());
    }
    return obj;
  }


  /**
   * 弹窗交互提示
   *
   * @param pContext
   */
  public static void popUserDealStart(Context pContext) {
    // Start of the dialog sequence that userDealResult and popUserDealEnd continue.
    track(pContext, "g_deal_start");
  }

  /**
   * 用户选择操作结果
   *
   * @param pContext
   * @param result
   */
  public static void userDealResult(Context pContext, String result) {
    try {
      JSONObject obj = new JSONObject();
      // The result argument is sent under the key type.
      obj.put("type", result);
      track(pContext, "g_deal_result", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 结束用户操作，弹窗消失
   *
   * @param pContext
   */
  public static void popUserDealEnd(Context pContext) {
    // End of the dialog sequence opened by popUserDealStart.
    track(pContext, "g_deal_end");
  }


  /**
   * 支付错误
   *
   * @param pContext
   * @param event
   * @param msg
   */
  public static void payError(Context pContext, String event, String msg) {
    try {
      JSONObject obj = new JSONObject();
      // The caller supplies the event name, so payment errors are tracked under whatever names the
      // callers pass.
      obj.put("msg", msg);
      track(pContext, event, obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 创建角色
   *
   * @param pContext 上下文对象
   * @param role     角色信息
   */
  public static void createRole(Context pContext, RoleInfo role) {
    try {
      JSONObject obj = new JSONObject();
      // With a null role, all five keys are still sent as empty strings, so the event always has
      // the same shape.
      if (role != null) {
        obj.put("role_id", role.getRoleId());
        obj.put("role_name", role.getRoleName());
        obj.put("role_level", role.getRoleLevel());
        obj.put("server_id", role.getServerId());
        obj.put("server_name", role.getServerName());
      } else {
        obj.put("role_id", "");
        obj.put("role_name", "");
        obj.put("role_level", "");
        obj.put("server_id", "");
        obj.put("server_name", "");
      }
      track(pContext, "create_role_success", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }


  /**
   * 注册公共属性
   *
   * @param pContext
   */
  public static void registerDynamicSuperProperties(Context pContext) {
    try {
      // getDataAPI creates and caches the shared instance if needed; a null result makes getClass
      // below throw, which is caught and skips registration.
      Object dataApi = getDataAPI(pContext);
      // The interface is looked up under two candidate class names, and the proxy uses the
      // analytics instance's class loader, so the interface is visible to that loader.
      Class clz = BusinessManager.loadClassWithFallback("com.misaza.analytics.android.sdk.DataDynamicSuperProperties", "com.ultra.analytics.android.sdk.DataDynamicSuperProperties");
      Object prop = Proxy.newProxyInstance(dataApi.getClass().getClassLoader(), new Class[]{clz}, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          // Every method called on the proxy, whatever its name or arguments, gets a freshly built
          // object from getPublicProperties, so later config or push token changes show up in
          // later events.
          return getPublicProperties();
        }
      });
      // Parameter types are given explicitly as String and the looked-up interface, not inferred
      // from the argument objects.
      ReflectUtils.invokeMethodWithTypes(dataApi, "registerDynamicSuperProperties", new Object[]{SDK_TYPE, prop}, new Class[]{String.class, clz});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 注册游戏属性
   *
   * @param pContext
   */
  public static void registerGameProperties(Context pContext) {
    try {
      // During the two-argument start this is the first call to getDataAPI, so it is where
      // sDataApi is first filled.
      Object dataApi = getDataAPI(pContext);
      Class clz = BusinessManager.loadClassWithFallback("com.misaza.analytics.android.sdk.DataGameProperties", "com.ultra.analytics.android.sdk.DataGameProperties");
      Object prop = Proxy.newProxyInstance(dataApi.getClass().getClassLoader(), new Class[]{clz}, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          // Like the public properties proxy, every call rebuilds the game properties from
          // Global's current login, config and role.
          return getGameProperties();
        }
      });
      ReflectUtils.invokeMethodWithTypes(dataApi, "registerGameProperties", new Object[]{SDK_TYPE, prop}, new Class[]{String.class, clz});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private static JSONObject getPublicProperties() {
    try {
      JSONObject prop = new JSONObject();
      // With no config, the three id keys are still sent as empty strings, so the property set
      // keeps a fixed shape.
      Config config = Global.getInstance().getConfig();
      if (config != null) {
        prop.put("$project_id", config.getProjectId());
        prop.put("$product_id", config.getProductCode());
        prop.put("$product_key", config.getProductKey());
      } else {
        prop.put("$project_id", "");
        prop.put("$product_id", "");
        prop.put("$product_key", "");
      }
      // The SDK and channel versions are fixed literals, not read from any package.
      prop.put("$hgsdk_version", "4.5.0");
      if (sContext != null) {
        // The game version comes from the host app's package info and is left out, along with the
        // device id, until startDataAnalyze has stored sContext.
        prop.put("$game_version", getAppVersionName(sContext));
      }
      // Missing ids become empty strings instead of null.
      String appsflyerId = AppsFlyerIds.getAppsFlyerId(null);
      String afVersion = AppsFlyerIds.getAfVersion();
      prop.put("$appsflyer_id", appsflyerId == null ? "" : appsflyerId);
      prop.put("$af_version", afVersion == null ? "" : afVersion);
      prop.put("$channel_version", "4.5.0");
      if (sContext != null) {
        prop.put("$hgsdk_device_id", DeviceIdProvider.getDeviceId(sContext));
      }
      // 推送 token，有值时推送类型为 firebase
      String pushToken = FirebaseBridge.getToken();
      prop.put("$push_token", pushToken == null ? "" : pushToken);
      // The push type gets a fixed label only when the token is non-empty; for example, a token ""
      // yields push_token "" and push_type "".
      prop.put("$push_type", (pushToken != null && !pushToken.isEmpty()) ? "firebase" : "");
      return prop;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  private static JSONObject getGameProperties() {
    try {
      JSONObject obj = new JSONObject();
      UserInfo userInfo = Global.getInstance().getLoginResult();
      if (userInfo != null) {
        // Unlike buriedPoint, user_id is always present here, as an empty string before login.
        obj.put("user_id", userInfo.getSuid());
      } else {
        obj.put("user_id", "");
      }
      Config config = Global.getInstance().getConfig();
      if (config != null) {
        // game_id comes from Config here, whereas buriedPoint reads it from Global directly.
        obj.put("game_id", config.getGameId());
      } else {
        obj.put("game_id", "");
      }
      // Role fields come from the last role result stored in Global, with empty strings when there
      // is none.
      RoleInfo role = Global.getInstance().getRoleInfoResult();
      if (role != null) {
        obj.put("role_id", role.getRoleId());
        obj.put("role_name", role.getRoleName());
        obj.put("role_level", role.getRoleLevel());
        obj.put("server_id", role.getServerId());
        obj.put("server_name", role.getServerName());
      } else {
        obj.put("role_id", "");
        obj.put("role_name", "");
        obj.put("role_level", "");
        obj.put("server_id", "");
        obj.put("server_name", "");
      }
      return obj;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * 接口错误
   *
   * @param pContext
   * @param method
   * @param errCode
   * @param msg
   */
  public static void netError(Context pContext, String method, int errCode, String msg) {
    try {
      JSONObject obj = new JSONObject();
      // method is sent under the key domain and the numeric code as a string; for example, errCode
      // 500 becomes status "500".
      obj.put("domain", method);
      obj.put("status", String.valueOf(errCode));
      obj.put("msg", msg);
      track(pContext, "g_api_error", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 域名状态
   *
   * @param method 域名
   * @param time   耗时
   * @param status 状态
   * @param msg    消息
   */
  public static void netDomainStatus(String method, long time, int status, String msg) {
    try {
      // There is no context parameter, so the event needs sContext and is dropped before startup.
      if (sContext == null) {
        return;
      }
      JSONObject obj = new JSONObject();
      obj.put("domain", method);
      // delay and status are sent as strings; for example, time 250 and status 200 become "250"
      // and "200".
      obj.put("delay", String.valueOf(time));
      obj.put("status", String.valueOf(status));
      obj.put("msg", msg);
      track(sContext, "net_status", obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 应用版本名
   *
   * @param context
   * @return 应用版本名
   */
  public static String getAppVersionName(Context context) {
    String versionName = "";
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionName = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // Empty string when the package lookup fails; otherwise whatever versionName the package
    // declares.
    return versionName;
  }

  /**
   * 启动数据统计模块
   *
   * @param context 上下文对象
   */
  public static void startDataAnalyze(Context context, String url) {
    try {
      // sInited is set before anything else, so tracking is enabled even if the initialisation
      // below throws.
      sInited = true;
      Log.d(TAG, "ini");
      // The application context is kept instead of the caller's, so the static field does not hold
      // on to an activity.
      sContext = context.getApplicationContext();
      SERVER_URL = url;
      // TextUtils.isEmpty covers both null and "", so either value selects the default URL.
      if (TextUtils.isEmpty(url)) {
        SERVER_URL = "https://data-track-global.example/v2/md/android/data";
      }
      // The library is initialised first; the two registrations then fetch and cache its shared
      // instance through getDataAPI.
      initialDataApi(context, SERVER_URL, SDK_TYPE);
      registerGameProperties(context);
      registerDynamicSuperProperties(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 启动数据统计模块
   *
   * @param context 上下文对象
   */
  public static void startDataAnalyze(Context context, String url, Map<String, String> paramsMap, int flushBulkSize, boolean debugMode) {
    // This overload forwards context, URL, paramsMap, flushBulkSize and debugMode to the library's
    // own start method. It sets neither sInited nor SERVER_URL and registers no properties, so
    // track calls stay no-ops unless the other overload has run.
    try {
      Log.d(TAG, "ini");
      sContext = context.getApplicationContext();
      // Unlike sContext above, the caller's context is passed on as given, not its application
      // context.
      ReflectUtils.invokeStaticOnClass("com.misaza.analytics.android.sdk.DataAPI", "com.ultra.analytics.android.sdk.DataAPI", "startGlobalDataApi", new Object[]{context, url, paramsMap, flushBulkSize, debugMode}, Context.class, String.class, Map.class, int.class, boolean.class);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private static void initialDataApi(Context context, String url, String sdk_type) {
    try {
      // Exceptions from the reflective call are printed and swallowed, so startDataAnalyze goes on
      // to the registrations.
      ReflectUtils.invokeStaticOnClass("com.misaza.analytics.android.sdk.DataAPI", "com.ultra.analytics.android.sdk.DataAPI", "initialDataApi", new Object[]{context, url, sdk_type}, Context.class, String.class, String.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * synchronized so that concurrent first calls store a single instance; once set, sDataApi is
   * never replaced.
   */
  private static synchronized Object getDataAPI(Context context) {
    if (sDataApi == null) {
      // Only the first caller's context is used; contexts passed on later calls are ignored.
      sDataApi = ReflectUtils.invokeStaticOnClass("com.misaza.analytics.android.sdk.DataAPI", "com.ultra.analytics.android.sdk.DataAPI", "sharedInstance", new Object[]{context.getApplicationContext()}, Context.class);
    }
    return sDataApi;
  }


  /**
   * 采集基本的操作类
   *
   * @param pContext   上下文对象
   * @param event_name 事件名称（点击名称）
   */
  public static void track(Context pContext, String event_name) {
    Logger.d(TAG, "t");
    // The sInited check comes before getDataAPI, so no instance is fetched while the module is
    // off.
    if (!sInited) {
      return;
    }
    ReflectUtils.invokeMethod(getDataAPI(pContext), "track", new Object[]{event_name});
  }

  /**
   * 采集基本的操作类
   * 需要传递事件对应的参数时，可以调用这个方法
   *
   * @param pContext   上下文对象
   * @param event_name 事件名称
   * @param kv         参数的 key
   * @param vs         参数的 value
   */
  public static void track(Context pContext, String event_name, String[] kv, String[] vs) {
    Logger.d(TAG, "track");
    if (!sInited) {
      return;
    }
    JSONObject props = new JSONObject();
    try {
      // kv and vs are paired by index, and vs needs at least as many entries as kv. For example,
      // kv {"a","b"} with vs {"1"} puts a=1, then throws on vs[1], which is caught.
      for (int i = 0; i < kv.length; i++) {
        props.put(kv[i], vs[i]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // props is sent even if filling it stopped part-way, so a partial or empty property set can
    // still be tracked.
    ReflectUtils.invokeMethod(getDataAPI(pContext), "track", new Object[]{event_name, props});
  }


  /**
   * 异常信息的保存，需要传一个说明信息和一个异常对象
   *
   * @param pContext
   * @param msg
   * @param e
   */
  public static void trackException(Context pContext, String msg, Throwable e) {
    Logger.d(TAG, "e");
    if (!sInited) {
      return;
    }
    // Types are fixed as String and Throwable, so any Throwable subclass is passed under the
    // declared Throwable parameter.
    ReflectUtils.invokeMethodWithTypes(getDataAPI(pContext), "trackException", new Object[]{msg, e}, new Class[]{String.class, Throwable.class});
  }

  /**
   * Context-free variant for code that has no Context; it does nothing until startDataAnalyze has
   * stored sContext.
   */
  public static void trackException(String msg, Throwable e) {
    if (sContext != null) {
      trackException(sContext, msg, e);
    }
  }


  /**
   * 用户点击 控件，View类型 Button
   *
   * @param pContext 上下文
   * @param view     控件
   */
  public static void trackViewAppClick(Context pContext, View view) {
    Logger.d(TAG, "c");
    if (!sInited) {
      return;
    }
    // The View is handed to the library as is; this wrapper adds no properties of its own.
    ReflectUtils.invokeMethodWithTypes(getDataAPI(pContext), "trackViewAppClick", new Object[]{view}, new Class[]{View.class});
  }


  /**
   * 用户点击控件，附带一组属性
   *
   * @param pContext
   * @param view
   * @param kv
   */
  public static void trackViewAppClick(Context pContext, View view, JSONObject kv) {
    Logger.d(TAG, "c");
    if (!sInited) {
      return;
    }
    // Same as the single-argument form, with the caller's JSONObject passed through as the extra
    // properties.
    ReflectUtils.invokeMethodWithTypes(getDataAPI(pContext), "trackViewAppClick", new Object[]{view, kv}, new Class[]{View.class, JSONObject.class});
  }

  public static void trackWindow(Context pContext) {
    Logger.d(TAG, "w");
    if (!sInited) {
      return;
    }
    // The same context is used both to fetch the shared instance and as the argument to
    // trackWindow.
    ReflectUtils.invokeMethodWithTypes(getDataAPI(pContext), "trackWindow", new Object[]{pContext}, new Class[]{Context.class});
  }

  public static void track(Context pContext, String event_name, JSONObject kv) {
    Logger.d(TAG, "t");
    if (!sInited) {
      return;
    }
    // Main path for the helpers above; the JSON built by a helper is passed through unchanged.
    ReflectUtils.invokeMethod(getDataAPI(pContext), "track", new Object[]{event_name, kv});
  }


  /**
   * 设置事件监听，采集到的事件以 JSON 字符串回调
   *
   * @param listener 事件监听
   */
  public static void setDataEventListener(final IDataEventListener listener) {
    try {
      Log.d(TAG, "st lsnr");
      // The listener can attach only after something has called getDataAPI, such as the property
      // registration in the two-argument startDataAnalyze.
      if (sDataApi == null) {
        return;
      }
      Class clz = BusinessManager.loadClassWithFallback("com.misaza.analytics.android.sdk.listener.SAEventListener", "com.ultra.analytics.android.sdk.listener.SAEventListener");
      Object dataListener = Proxy.newProxyInstance(sDataApi.getClass().getClassLoader(), new Class[]{clz}, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          try {
            if (listener != null) {
              // Only trackEvent calls with a single JSONObject argument are forwarded, as its
              // toString text; other methods and argument shapes are ignored.
              if (method.getName().equals("trackEvent") && args.length == 1 && args[0] instanceof JSONObject) {
                listener.trackEvent(args[0].toString());
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Null is returned for every call; Java's proxy rules accept that only for void or
          // reference return types.
          return null;
        }
      });
      // The listener proxy is registered with an explicit interface type, matching how the
      // property proxies are registered.
      ReflectUtils.invokeMethodWithTypes(sDataApi, "addEventListener", new Object[]{dataListener}, new Class[]{clz});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
