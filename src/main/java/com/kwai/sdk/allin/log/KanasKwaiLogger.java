/*
 * Adapts the generic IKwaiLogger calls to the Kanas logger singleton returned by Kanas.get(). The
 * string, map and JSON overloads wrap their arguments into CustomStatEvent or ExceptionEvent
 * builders, so they reach the same event methods as callers who build events themselves. Those
 * event methods first apply a sampling check to the event's commonParams sampleRatio, then rebuild
 * the event as the matching Kanas interface type. String enum names are mapped onto protobuf enum
 * constants by reflection, with a fixed fallback for each field. Page tags and URL or element
 * packages are converted in both directions between the two model sets, and no state is kept
 * besides the log tag.
 */
package com.kwai.sdk.allin.log;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.Task;
import com.kwai.middleware.azeroth.logger.CommonParams;
import com.kwai.middleware.azeroth.logger.CustomProtoEvent;
import com.kwai.middleware.azeroth.logger.CustomStatEvent;
import com.kwai.middleware.azeroth.logger.ElementPackage;
import com.kwai.middleware.azeroth.logger.ElementShowEvent;
import com.kwai.middleware.azeroth.logger.ExceptionEvent;
import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.azeroth.logger.Page;
import com.kwai.middleware.azeroth.logger.PageTag;
import com.kwai.middleware.azeroth.logger.TaskEvent;
import com.kwai.middleware.azeroth.logger.UrlPackage;
import com.kwai.middleware.azeroth.utils.CommonUtils;
import com.kwai.middleware.azeroth.utils.JavaCalls;
import com.kwai.middleware.azeroth.utils.SampleUtils;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Based on {@link com.kwai.kanas.Kanas KANAS}.
 */
@Deprecated
class KanasKwaiLogger implements IKwaiLogger {

  private static final String TAG = "KanasKwaiLogger";

  @Override
  public void addCustomStatEvent(String sdkName, String subBiz, String key, JsonObject jsonObject) {
    // A null JsonObject becomes the empty string rather than the text "null", so the string
    // overload always receives a non-null value.
    String jsonString = "";
    if (jsonObject != null) {
      jsonString = jsonObject.toString();
    }

    addCustomStatEvent(sdkName, subBiz, key, jsonString);
  }

  @Override
  public void addCustomStatEvent(String sdkName, String subBiz, String key, Map<String, String> map) {
    String valueString = "";
    if (map != null) {
      // Gson serializes the map as a JSON object; for example, a map with a -> 1 becomes
      // {"a":"1"}. A null map leaves the empty string.
      valueString = CommonUtils.GSON.toJson(map);
    }

    addCustomStatEvent(sdkName, subBiz, key, valueString);
  }

  @Override public void addCustomStatEvent(String sdkName, String key, String value) {
    // Leaving out subBiz is the same as passing an empty one.
    addCustomStatEvent(sdkName, "", key, value);
  }

  @Override
  public void addCustomStatEvent(String sdkName, String subBiz, String key, String value) {
    // Wrapping the raw strings in a CustomStatEvent routes them through the sampling check in
    // addCustomStatEvent(CustomStatEvent), instead of sending them to Kanas directly.
    addCustomStatEvent(
        CustomStatEvent.builder()
            .commonParams(CommonParams.builder().sdkName(sdkName).subBiz(subBiz).build())
            .key(key)
            .value(value)
            .build());
  }

  @Override
  public void addExceptionEvent(String sdkName, String subBiz, String message, int type) {
    // Like the stat overloads, this builds an ExceptionEvent so the message passes through the
    // sampled addExceptionEvent(ExceptionEvent) path.
    addExceptionEvent(
        ExceptionEvent.builder()
            .commonParams(CommonParams.builder().sdkName(sdkName).subBiz(subBiz).build())
            .message(message)
            .type(type)
            .build());
  }

  @Override
  public void addExceptionEvent(String sdkName, String subBiz, Throwable throwable) {
    // Log.getStackTraceString turns the throwable, with its cause chain, into the message text,
    // and gives an empty string for a null throwable. The type value 2 is passed on unchanged.
    addExceptionEvent(sdkName, subBiz, Log.getStackTraceString(throwable), 2);
  }

  @Override
  public void addExceptionEvent(String sdkName, Throwable throwable) {
    // Delegates with an empty subBiz.
    addExceptionEvent(sdkName, "", throwable);
  }

  /**
   * Copies every field of page into a Kanas Page and makes that page current, without any
   * sampling. page must be non-null because its accessors are called directly. Status, action type
   * and page type arrive as names and are resolved to protobuf constants; each falls back to 1
   * when the name does not match.
   */
  @Override public void setCurrentPage(Page page) {
    Kanas.get()
        .setCurrentPage(
            com.kwai.kanas.interfaces.Page.builder()
                .identity(page.identity())
                .name(page.name())
                .eventId(page.eventId())
                .params(page.params())
                .details(page.details())
                .createDuration(page.createDuration())
                .status(convertToPbEnum(ClientEvent.ShowEvent.Status.class, page.status(), 1))
                .actionType(convertToPbEnum(ClientEvent.ShowEvent.ActionType.class, page.actionType(), 1))
                .pageType(convertToPbEnum(ClientEvent.UrlPackage.PageType.class, page.pageType(), 1))
                .commonParams(buildCommonParams(page.commonParams()))
                .build());
  }

  @Override public void addElementShowEvent(ElementShowEvent elementShowEvent, PageTag pageTag) {
    // SampleUtils.sample decides from the ratio whether this event is kept. A dropped event only
    // produces a debug log line and never reaches Kanas.
    if (!SampleUtils.sample(elementShowEvent.commonParams().sampleRatio())) {
      Log.d(TAG, "Drop a ElementShowEvent log, action: "
          + elementShowEvent.action()
          + ", sampleRatio: "
          + elementShowEvent.commonParams().sampleRatio());
      return;
    }

    // When pageTag is null or has no activity, Kanas receives a null tag (see
    // convertToKanasPageTag).
    Kanas.get()
        .addElementShowEvent(
            Element.builder()
                .action(elementShowEvent.action())
                .eventId(elementShowEvent.eventId())
                .params(elementShowEvent.params())
                .details(elementShowEvent.details())
                .commonParams(buildCommonParams(elementShowEvent.commonParams()))
                .build(),
            convertToKanasPageTag(pageTag));
  }

  @Override public void addTaskEvent(TaskEvent taskEvent, PageTag pageTag) {
    if (!SampleUtils.sample(taskEvent.commonParams().sampleRatio())) {
      Log.d(TAG, "Drop a TaskEvent log, action: "
          + taskEvent.action()
          + ", sampleRatio: "
          + taskEvent.commonParams().sampleRatio());
      return;
    }

    // The four enum fields use different fallbacks when a name does not match a constant: 1 for
    // type and operation type, 0 for status and operation direction.
    Kanas.get()
        .addTaskEvent(
            Task.builder()
                .action(taskEvent.action())
                .eventId(taskEvent.eventId())
                .params(taskEvent.params())
                .details(taskEvent.details())
                .type(convertToPbEnum(ClientEvent.TaskEvent.Type.class, taskEvent.type(), 1))
                .status(convertToPbEnum(ClientEvent.TaskEvent.Status.class, taskEvent.status(), 0))
                .operationType(convertToPbEnum(ClientEvent.TaskEvent.OperationType.class,
                    taskEvent.operationType(), 1))
                .operationDirection(convertToPbEnum(ClientEvent.TaskEvent.OperationDirection.class,
                    taskEvent.operationDirection(), 0))
                .sessionId(taskEvent.sessionId())
                .commonParams(buildCommonParams(taskEvent.commonParams()))
                .build(),
            convertToKanasPageTag(pageTag));
  }

  @Override public void addCustomStatEvent(CustomStatEvent customStatEvent) {
    if (!SampleUtils.sample(customStatEvent.commonParams().sampleRatio())) {
      Log.d(TAG, "Drop a CustomStatEvent log, key: "
          + customStatEvent.key()
          + ", sampleRatio: "
          + customStatEvent.commonParams().sampleRatio());
      return;
    }

    // Only eventId, key and value are carried over, together with the converted common params.
    Kanas.get()
        .addCustomStatEvent(
            com.kwai.kanas.interfaces.CustomStatEvent.builder()
                .eventId(customStatEvent.eventId())
                .key(customStatEvent.key())
                .value(customStatEvent.value())
                .commonParams(buildCommonParams(customStatEvent.commonParams()))
                .build());
  }

  @Override public void addExceptionEvent(ExceptionEvent exceptionEvent) {
    if (!SampleUtils.sample(exceptionEvent.commonParams().sampleRatio())) {
      Log.d(TAG, "Drop a ExceptionEvent log, message: "
          + exceptionEvent.message()
          + ", sampleRatio: "
          + exceptionEvent.commonParams().sampleRatio());
      return;
    }

    // The type name is resolved against ClientStat.ExceptionEvent.Type and falls back to 2 when it
    // does not match.
    Kanas.get()
        .addExceptionEvent(
            com.kwai.kanas.interfaces.ExceptionEvent.builder()
                .eventId(exceptionEvent.eventId())
                .message(exceptionEvent.message())
                .type(convertToPbEnum(ClientStat.ExceptionEvent.Type.class, exceptionEvent.type(), 2))
                .commonParams(buildCommonParams(exceptionEvent.commonParams()))
                .build());
  }

  @Override public void addCustomProtoEvent(CustomProtoEvent customProtoEvent) {
    // Uses the same sampling gate as the other events. The payload is handed to the Kanas builder
    // as is.
    if (!SampleUtils.sample(customProtoEvent.commonParams().sampleRatio())) {
      Log.d(TAG, "Drop a CustomProtoEvent log, type: "
          + customProtoEvent.type()
          + ", sampleRatio: "
          + customProtoEvent.commonParams().sampleRatio());
      return;
    }

    Kanas.get()
        .addCustomProtoEvent(com.kwai.kanas.interfaces.CustomProtoEvent.builder()
            .eventId(customProtoEvent.eventId())
            .type(customProtoEvent.type())
            .payload(customProtoEvent.payload())
            .commonParams(buildCommonParams(customProtoEvent.commonParams()))
            .build());
  }

  @Override public List<Map<String, JsonElement>> getEntryTags() {
    return null;
  }

  /**
   * Reads the public static field called name from a nano protobuf enum holder class by reflection
   * and returns it as an int. Any exception, whether from the lookup or from the Integer cast, is
   * swallowed and defValue is returned instead, so a misspelled name silently becomes the default.
   */
  private int convertToPbEnum(Class<?> enumClass, String name, int defValue) {
    try {
      return (Integer) JavaCalls.getStaticFieldOrThrow(enumClass, name);
    } catch (Exception e) {
      return defValue;
    }
  }

  private com.kwai.kanas.interfaces.CommonParams buildCommonParams(CommonParams commonParams) {
    // Copies the fields one for one into the Kanas CommonParams, so commonParams must be non-null.
    // sampleRatio is forwarded even though sampling has already been applied in this class.
    return com.kwai.kanas.interfaces.CommonParams.builder()
        .sdkName(commonParams.sdkName())
        .subBiz(commonParams.subBiz())
        .needEncrypt(commonParams.needEncrypt())
        .realtime(commonParams.realtime())
        .sampleRatio(commonParams.sampleRatio())
        .h5ExtraAttr(commonParams.h5ExtraAttr())
        .container(commonParams.container())
        .build();
  }

  @Override public UrlPackage buildUrlPackage(PageTag pageTag) {
    // Asks Kanas for the URL package of the page matched by the converted tag and maps it back
    // into the local model. A null result from Kanas stays null.
    return convertUrlPackage(Kanas.get().buildUrlPackage(convertToKanasPageTag(pageTag)));
  }

  @Override public ElementPackage buildElementPackage(String action, String params) {
    // Built locally without Kanas; a null params value becomes the empty string.
    return ElementPackage.builder()
        .action(action)
        .params(TextUtils.emptyIfNull(params))
        .build();
  }

  @Override public UrlPackage buildReferUrlPackage(PageTag pageTag) {
    return convertUrlPackage(Kanas.get().buildReferUrlPackage(convertToKanasPageTag(pageTag)));
  }

  @Override public ElementPackage buildReferElementPackage(PageTag pageTag) {
    // A null package from Kanas is returned as null rather than as an empty ElementPackage.
    ClientEvent.ElementPackage elementPackage = Kanas.get().buildReferElementPackage(convertToKanasPageTag(pageTag));
    if (elementPackage == null) {
      return null;
    }

    return ElementPackage.builder()
        .action(elementPackage.action)
        .params(TextUtils.emptyIfNull(elementPackage.params))
        .build();
  }

  private com.kwai.kanas.interfaces.PageTag convertToKanasPageTag(PageTag pageTag) {
    // A Kanas PageTag is produced only when both pageTag and its activity are non-null, because
    // the Kanas builder finishes through build(activity). Otherwise the builder is discarded and
    // null is returned.
    com.kwai.kanas.interfaces.PageTag kanasPageTag = null;
    if (pageTag != null) {
      com.kwai.kanas.interfaces.PageTag.Builder builder =
          com.kwai.kanas.interfaces.PageTag.builder()
              .pageName(pageTag.pageName())
              .pageIdentity(pageTag.pageIdentity());

      if (pageTag.activity() != null) {
        kanasPageTag = builder.build(pageTag.activity());
      }
    }
    return kanasPageTag;
  }
  
  private UrlPackage convertUrlPackage(ClientEvent.UrlPackage urlPackage) {
    if (urlPackage == null) {
      return null;
    }
    // Copies identity and page directly, turns the numeric page type into a name, and replaces
    // null params with an empty string.
    return UrlPackage.builder()
          .identity(urlPackage.identity)
          .page(urlPackage.page)
          .pageType(convertPageType(urlPackage.pageType))
          .params(TextUtils.emptyIfNull(urlPackage.params))
          .build();
  }
  
  private String convertPageType(int pageType) {
    // Maps the numeric page type back to the name used in the string-based model. For example, 2
    // gives "H5", and any value outside 1 to 3 gives "UNKNOWN_PAGE_TYPE".
    switch (pageType) {
      case 1:
        return "NATIVE";
      case 2:
        return "H5";
      case 3:
        return "MINA";
      default:
        return "UNKNOWN_PAGE_TYPE";
    }
  }

  @Override public void addElementShowEvent(ElementShowEvent elementShowEvent) {}

  @Override public void addTaskEvent(TaskEvent taskEvent) {}
}
