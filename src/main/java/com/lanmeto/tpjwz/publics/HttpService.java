/*
 * Declares the Retrofit endpoints the app calls: the font list, a version check, font-file and
 * any-URL downloads, and two form posts; each returns a Call that sends nothing until executed or
 * enqueued.
 */
package com.lanmeto.tpjwz.publics;

import com.lanmeto.tpjwz.model.DownloadFont;
import com.lanmeto.tpjwz.model.Version;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface HttpService {

    @GET("/getDownloadFonts")
    Call<List<DownloadFont>> getDownloadFonts();
    /**
     * download file from the given url
     */
    @GET
    Call<ResponseBody> download(@Url String fileUrl);

    @GET("/getNewVersion")
    Call<Version> getNewVersion();

    /**
     * Path values are URL-encoded, so a dir holding a slash is sent as an encoded slash, not a
     * nested folder.
     */
    @GET("/{dir}/{fileName}")
    Call<ResponseBody> getFontFile(@Path("fileName") String fileName, @Path("dir") String dir);

    @POST("/postPurpose")
    @FormUrlEncoded
    Call<ResponseBody> postPurpose(@Field("purpose") String purpose);

    @POST("/postAdvise")
    @FormUrlEncoded
    Call<ResponseBody> postAdvise(@Field("advise") String advise);
}
