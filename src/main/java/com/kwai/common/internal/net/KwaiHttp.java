/*
 * Builds HTTP calls from annotated request interfaces. create returns a proxy, and every method
 * call on it yields a KwaiHttpDescriber holding the method, its arguments and the bean type.
 * Nothing is sent until subscribe queues the call on OkHttp or requestSync runs it on the calling
 * thread. Both paths share buildRequest, which turns annotations and arguments into an OkHttp
 * Request. They also share read, which checks the status, parses the body with the SDK's Gson and
 * closes the response.
 */
package com.kwai.common.internal.net;

import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.utils.ThreadUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns request interfaces into HTTP calls. Each interface method carries @GET or @POST (host,
 * path) and returns a {@link KwaiHttpDescriber} of the bean the JSON answer is read into; its
 * parameters are @Param (query, form or JSON field; inPath ones fill the path's %n$s) or @Cookie.
 */
public class KwaiHttp {

    private static final String TAG = "KwaiHttp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final KwaiHttp sInstance = new KwaiHttp();

    public static KwaiHttp ins() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <S> S create(final Class<S> service) {
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods such as toString or hashCode are invoked on the handler object itself
                // rather than treated as requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The bean type is the first type argument of the declared return type:
                // KwaiHttpDescriber<GlobalOptionBean> gives GlobalOptionBean. A method must
                // declare that return type with its argument, or this cast fails.
                Type beanType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                return new KwaiHttpDescriber<>(method, args, beanType);
            }
        });
    }

    /** Receives the bean, or the failure (IO error, non-2xx status, unreadable JSON), on the main thread. */
    public interface KwaiHttpSubscriber<T> {
        void onResponse(T t);

        void onFailure(Exception e);
    }

    /** One call of a request-interface method, ready to be sent. */
    public static class KwaiHttpDescriber<T> {
        private final Method mMethod;
        private final Object[] mArgs;
        private final Type mBeanType;

        KwaiHttpDescriber(Method method, Object[] args, Type beanType) {
            mMethod = method;
            // The proxy passes null args for a method without parameters; an empty array keeps the
            // index loop in buildRequest uniform.
            mArgs = args == null ? new Object[0] : args;
            mBeanType = beanType;
        }

        /** Sends the request in the background; the subscriber is called on the main thread. */
        public void subscribe(final KwaiHttpSubscriber<T> subscriber) {
            final Request request;
            try {
                // A request that cannot be built, such as one from a method with neither
                // annotation or with a malformed URL, is reported to the subscriber and nothing is
                // sent.
                request = buildRequest();
            } catch (Exception e) {
                deliver(subscriber, null, e);
                return;
            }
            OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Flog.e(TAG, request.url() + " failed: " + e.getMessage());
                    // Transport errors arrive here on OkHttp's thread and are moved to the main
                    // thread by deliver.
                    deliver(subscriber, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // read throws for a non-2xx status, an empty or unparseable body, or a
                        // failing setJson, and each of those goes to onFailure.
                        deliver(subscriber, read(response), null);
                    } catch (Exception e) {
                        Flog.e(TAG, request.url() + " failed: " + e.getMessage());
                        deliver(subscriber, null, e);
                    }
                }
            });
        }

        /** Sends the request on the calling thread (not the main one); null when it fails. */
        public T requestSync() {
            try {
                // Blocks until the reply is read. Any exception from building, sending or parsing
                // is logged with the method name and returns null, so null also covers a bean that
                // could not be read.
                return read(OkHttpManager.getOkHttpClient(null).newCall(buildRequest()).execute());
            } catch (Exception e) {
                Flog.e(TAG, mMethod.getName() + " failed: " + e.getMessage());
                return null;
            }
        }

        private void deliver(final KwaiHttpSubscriber<T> subscriber, final T bean, final Exception error) {
            if (subscriber == null) {
                return;
            }
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    // An error takes precedence; onResponse only ever gets a non-null bean,
                    // because read rejects null.
                    if (error != null) {
                        subscriber.onFailure(error);
                    } else {
                        subscriber.onResponse(bean);
                    }
                }
            });
        }

        /** Gson reads the body into the bean, which then gets the raw text if it has setJson(String). */
        private T read(Response response) throws Exception {
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("http code " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                // A missing body is treated as empty text, which Gson parses to null and which is
                // then rejected as an empty response.
                String raw = body == null ? "" : body.string();
                T bean = new Gson().fromJson(raw, mBeanType);
                if (bean == null) {
                    throw new IOException("empty response");
                }
                Method setJson;
                try {
                    // getMethod finds only public methods, inherited ones included; a bean without
                    // a public setJson(String) is returned as parsed.
                    setJson = bean.getClass().getMethod("setJson", String.class);
                } catch (NoSuchMethodException e) {
                    setJson = null;
                }
                if (setJson != null) {
                    setJson.invoke(bean, raw);
                }
                return bean;
            } finally {
                // Closed on every path, so callers never close the response themselves.
                response.close();
            }
        }

        private Request buildRequest() throws Exception {
            GET get = mMethod.getAnnotation(GET.class);
            POST post = mMethod.getAnnotation(POST.class);
            if (get == null && post == null) {
                throw new IllegalStateException(mMethod.getName() + " has neither @GET nor @POST");
            }
            // When both annotations are present, @GET decides host, path and HTTP method.
            KwaiHttpHost host = get != null ? get.host() : post.host();
            String path = get != null ? get.path() : post.path();

            List<Object> pathArgs = new ArrayList<>();
            List<Param> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            StringBuilder cookies = new StringBuilder();
            Annotation[][] annotations = mMethod.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                // Parameters are read in declaration order; one without @Param or @Cookie is
                // ignored, and one with both is used both ways.
                Object value = mArgs[i];
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Param) {
                        Param param = (Param) annotation;
                        if (param.inPath()) {
                            // A null path argument becomes the text null; unless marked encoded,
                            // it is form-encoded, so "a b" becomes "a+b" and "/" becomes "%2F".
                            String text = String.valueOf(value);
                            pathArgs.add(param.encoded() ? text : URLEncoder.encode(text, "UTF-8"));
                        } else if (value != null) {
                            params.add(param);
                            values.add(value);
                        }
                    } else if (annotation instanceof Cookie && value != null) {
                        if (cookies.length() > 0) {
                            cookies.append("; ");
                        }
                        // Cookies are joined as name=value pairs: @Cookie("uid") 7 and
                        // @Cookie("t") x give uid=7; t=x.
                        cookies.append(((Cookie) annotation).value()).append('=').append(value);
                    }
                }
            }
            if (!pathArgs.isEmpty()) {
                // Path arguments fill the format in parameter order: path /user/%1$s/info with
                // argument 42 becomes /user/42/info.
                path = String.format(path, pathArgs.toArray());
            }

            // The host's base URL is joined to the path as text, and HttpUrl.get throws for an
            // invalid result, which ends the call as a failure.
            HttpUrl url = HttpUrl.get(host.getUrl() + path);
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            if (get != null) {
                HttpUrl.Builder urlBuilder = url.newBuilder();
                for (int i = 0; i < params.size(); i++) {
                    String name = params.get(i).value();
                    String value = String.valueOf(values.get(i));
                    // An encoded parameter is added as given; otherwise OkHttp percent-encodes it.
                    if (params.get(i).encoded()) {
                        urlBuilder.addEncodedQueryParameter(name, value);
                    } else {
                        urlBuilder.addQueryParameter(name, value);
                    }
                }
                builder.url(urlBuilder.build()).get();
            } else if (post.paramToJson()) {
                Map<String, Object> json = new LinkedHashMap<>();
                for (int i = 0; i < params.size(); i++) {
                    Object value = values.get(i);
                    json.put(params.get(i).value(), params.get(i).notToString() ? value : String.valueOf(value));
                }
                builder.url(url).post(RequestBody.create(JSON, new Gson().toJson(json)));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (int i = 0; i < params.size(); i++) {
                    String name = params.get(i).value();
                    String value = String.valueOf(values.get(i));
                    if (params.get(i).encoded()) {
                        form.addEncoded(name, value);
                    } else {
                        form.add(name, value);
                    }
                }
                builder.url(url).post(form.build());
            }
            if (cookies.length() > 0) {
                // All cookies go into a single Cookie header, set only when at least one cookie
                // value was non-null.
                builder.header("Cookie", cookies.toString());
            }
            return builder.build();
        }
    }
}
