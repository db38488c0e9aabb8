/*
 * Builds Retrofit services for two interfaces, Api for the platform and ProjectService for a
 * project's own server, anew on every getter call. Each service gets a fresh Retrofit over a
 * client derived from one shared OkHttpClient, so all share its session interceptor, which copies
 * any Set-Cookie value into AppConfig. Relative paths resolve against the base address.
 * Observables run on whichever thread subscribes, so callers move them off the main thread, as
 * LoadingDialogHelper does.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.bean.HostUrlResponse;
import com.alvenex.zhangjinggao.bean.LoginBean;
import com.alvenex.zhangjinggao.bean.LoginResponse;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
import com.alvenex.zhangjinggao.bean.ServerUploadBean;
import com.alvenex.zhangjinggao.bean.ShsLoginBean;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The app's server calls: the platform on the server address setting, projects on their own address. */
public class AuthApiService {

    public interface Api {
        @GET
        Observable<NewVersionModel> getLastVersion(@Url String url);

        @POST("api/login")
        Observable<ShsLoginBean> login(@Body RequestBody body);

        @GET("api/authCode")
        Observable<LoginBean> getAuthCode(@Header("token") String token, @Query("appId") String appId);

        @Multipart
        @POST
        Call<ServerUploadBean> uploadFile(@Url String url, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);
    }

    public interface ProjectService {
        @GET
        Observable<HostUrlResponse> queryByUserName(@Url String url, @Query("userName") String userName);

        @GET
        Observable<NewVersionModel> getLatestVersion(@Url String url);

        @POST("api/login")
        Observable<LoginResponse> login(@Body RequestBody body);
    }

    /**
     * Added as an application interceptor, so it sees the final response of every service built
     * here, whatever its base URL.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(AuthApiService::keepSession)
            .build();

    public static Api getInstance() {
        return getApi();
    }

    public static Api getApi() {
        // 30 seconds for connect, read and write, and no network interceptor.
        return createApi(30, null);
    }

    /** The platform calls with the given timeout in seconds (0: none) and an interceptor on the network. */
    public static Api createApi(int timeout, Interceptor networkInterceptor) {
        return retrofit(hostUrl(), timeout, networkInterceptor).create(Api.class);
    }

    public static ProjectService getDefaultService() {
        return getService(hostUrl());
    }

    public static ProjectService getService(String baseUrl) {
        return retrofit(baseUrl, 30, null).create(ProjectService.class);
    }

    /** The server address setting; calls that name a full URL go there whatever the base. */
    private static String hostUrl() {
        String hostUrl = AppConfig.getInstance().getHostUrl();
        // Retrofit rejects an empty base URL, so an unset address falls back to a fixed local one.
        return hostUrl.isEmpty() ? "http://localhost/" : hostUrl;
    }

    private static Retrofit retrofit(String baseUrl, int timeout, Interceptor networkInterceptor) {
        // newBuilder keeps the shared client's interceptor, connection pool and dispatcher, so
        // only the timeouts and the network interceptor differ per service.
        OkHttpClient.Builder client = CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);
        if (networkInterceptor != null) {
            client.addNetworkInterceptor(networkInterceptor);
        }
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    /** Keeps the session cookie a server answers with in AppConfig. */
    private static Response keepSession(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String cookie = response.header("Set-Cookie");
        if (cookie != null) {
            // Keeps only the name=value pair: a header of SESSION=abc; Path=/; HttpOnly is stored
            // as SESSION=abc.
            AppConfig.getInstance().setSession(cookie.split(";")[0]);
        }
        return response;
    }
}
