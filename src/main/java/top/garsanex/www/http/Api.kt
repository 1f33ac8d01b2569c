/*
 * Declares the Retrofit service for the app's backend, covering member profile and login, SMS
 * captcha, car brands and models, home-page content, maintenance cards, stores and orders,
 * invitations and prizes, roadside rescue requests, refuelling stations and orders, and the OSS
 * upload token. Retrofit builds an implementation from these annotations, and MotorInterceptor
 * obtains one through HttpUtils createService to call refreshToken when a reply carries status
 * 401. Every method except sts sends a JSON Content-Type header and returns an RxJava Observable
 * that emits either a MotorResponse wrapping a typed result or a bare BaseResponse. sts instead
 * returns a Retrofit Call, which the caller must execute or enqueue itself. Bodies are passed as
 * ready-made RequestBody objects, so callers serialise the JSON before calling, and Retrofit
 * leaves any null query argument out of the URL.
 */
package top.garsanex.www.http

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import top.garsanex.www.http.entity.AboutBean
import top.garsanex.www.http.entity.ActivityBean
import top.garsanex.www.http.entity.AgreementsListBean
import top.garsanex.www.http.entity.BannerBean
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.BrandListBean
import top.garsanex.www.http.entity.BrandModelBean
import top.garsanex.www.http.entity.HomeIconBean
import top.garsanex.www.http.entity.HomeModuleBean
import top.garsanex.www.http.entity.InviteBean
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MaintainBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.NewsBean
import top.garsanex.www.http.entity.OilingBrandBean
import top.garsanex.www.http.entity.OilingModelBean
import top.garsanex.www.http.entity.OilingOrderBean
import top.garsanex.www.http.entity.OilingStationBean
import top.garsanex.www.http.entity.OilingStationDetailBean
import top.garsanex.www.http.entity.OrderBean
import top.garsanex.www.http.entity.OrderDetails
import top.garsanex.www.http.entity.OrderStatusBean
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.http.entity.RescueItemBean
import top.garsanex.www.http.entity.SettleQrCode
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.http.entity.Store
import top.garsanex.www.http.entity.StsBean
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.http.entity.VipBean

/**
 * Each method maps to one backend path. The paged list calls maintainStore, orders, recommends and
 * oilingStations take pageIndex and pageSize as non-null ints, so both are always sent. recommends
 * yields a bare List, while the other three yield a PageBean. Calls typed to BaseResponse give the
 * caller no result object. createOrder, addTrailer, addTire and addBattery return a
 * MotorResponse<String>. refreshToken and orderStatus are POSTs whose only input is a query
 * parameter.
 */
interface Api {

    /**
     * 获取当前登录人信息
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/member/profile")
    fun getUserInfo(): Observable<MotorResponse<LoginResult>>

    /**
     * Models for one brand. brandId is nullable, and a null brandId drops the query parameter, so
     * the request then goes out as a bare /car/brand/models.
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/car/brand/models")
    fun getBrandModels(@Query("brandId") brandId: Long?): Observable<MotorResponse<List<BrandModelBean>>>


    /**
     * Brand list with no parameters. It shares the /car prefix with getBrandModels, which takes a
     * brand id as its only query value.
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/car/brands")
    fun getBrand(): Observable<MotorResponse<List<BrandListBean>>>

    /**
     * Phone change on the by-engine-number route. The caller builds the JSON RequestBody, and only
     * a BaseResponse comes back. MotorInterceptor turns that into status 201 with a
     * network-failure message if the reply is not a JSON object.
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @PUT("/member/chang-phone/by-engine-number")
    fun updatePhoneByEngineNumber(@Body body: RequestBody): Observable<BaseResponse>

    /**
     * Second PUT route under /member/chang-phone, ending in by-phone instead of by-engine-number.
     * Both routes take an opaque RequestBody, so which fields the body holds is set entirely by
     * the caller.
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @PUT("/member/chang-phone/by-phone")
    fun updatePhoneByPhone(@Body body: RequestBody): Observable<BaseResponse>

    /**
     * 获取vips
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/vip-card/list")
    fun vips(): Observable<MotorResponse<List<VipBean>>>

    /**
     * 获取短信
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/captcha/sms/send")
    fun smsSend(@Body body: RequestBody): Observable<MotorResponse<SmsCode>>

    /**
     * 获取维保金额
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/maintain/card")
    fun maintainCard(@Query("skuNo") skuNo: String?): Observable<MotorResponse<MaintainBean>>

    /**
     * 登录
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/auth/login")
    fun login(@Body body: RequestBody): Observable<MotorResponse<TokenEntity>>

    /**
     * token刷新
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/auth/refresh")
    fun refreshToken(@Query("refreshToken") refreshToken: String): Observable<MotorResponse<TokenEntity>>

    /**
     * 轮播图
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/home/banners")
    fun banners(): Observable<MotorResponse<List<BannerBean>>>

    /**
     * 新闻
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/home/news-home")
    fun homeNews(): Observable<MotorResponse<NewsBean>>

    /**
     * 首页按钮
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/home/app-tops")
    fun homeIcon(): Observable<MotorResponse<List<HomeIconBean>>>

    /**
     * 首页模块
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/home/modules")
    fun homeModules(): Observable<MotorResponse<List<HomeModuleBean>>>

    /**
     * 活动信息
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/recommend/activity")
    fun activity(): Observable<MotorResponse<ActivityBean>>

    /**
     * 新增车
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/car/add")
    fun addCar(@Body body: RequestBody): Observable<BaseResponse>

    /**
     * 维保门店
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/maintain/store")
    fun maintainStore(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("province") province: String?,
        @Query("city") city: String?,
        @Query("district") district: String?,
        @Query("sortType") sortType: String?,
        @Query("skuNo") skuNo: String?,
    ): Observable<MotorResponse<PageBean<Store>>>

    /**
     * 获取订单详情
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/order/get")
    fun orderDetails(@Query("orderNo") orderNo: String?): Observable<MotorResponse<OrderDetails>>

    /**
     * 创建订单
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/order/create")
    fun createOrder(@Body body: RequestBody): Observable<MotorResponse<String>>

    /**
     * 获取订单结束展示二维码
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/order/settle/qr-code")
    fun qrCode(
        @Query("orderNo") orderNo: String?,
        @Query("storeId") storeId: Long?,
    ): Observable<MotorResponse<SettleQrCode>>


    /**
     * 订单列表
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/order/list")
    fun orders(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("orderStatus") orderStatus: String?,
    ): Observable<MotorResponse<PageBean<OrderBean>>>

    /**
     * 取消订单
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @DELETE("/order/cancel")
    fun cancelOrder(
        @Query("orderNo") orderNo: String?,
    ): Observable<BaseResponse>

    /**
     * 服务协议
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/agreements")
    fun agreements(): Observable<MotorResponse<AgreementsListBean>>

    /**
     * 邀请记录
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/recommend/recommend-item")
    fun recommends(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("status") status: Int?,
    ): Observable<MotorResponse<List<InviteBean>>>

    /**
     * 获取奖励
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/recommend/receive-prize")
    fun receivePrize(@Body body: RequestBody): Observable<BaseResponse>

    // 救援

    /**
     * 轮播
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/rescue/banners")
    fun rescueBanners(): Observable<MotorResponse<List<BannerBean>>>

    /**
     * 版权信息
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/copyright")
    fun copyright(): Observable<MotorResponse<AboutBean>>

    /**
     * 救援项目
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/rescue/items")
    fun rescueItems(): Observable<MotorResponse<List<RescueItemBean>>>


    /**
     * 拖车救援
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/rescue/trailer/add")
    fun addTrailer(@Body body: RequestBody): Observable<MotorResponse<String>>

    /**
     * 轮胎
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/rescue/tire/add")
    fun addTire(@Body body: RequestBody): Observable<MotorResponse<String>>

    /**
     * 电池救援
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/rescue/battery/add")
    fun addBattery(@Body body: RequestBody): Observable<MotorResponse<String>>

    /**
     * 救援订单状态
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/rescue/order/status")
    fun orderStatus(@Query("orderNo") orderNo: String?): Observable<MotorResponse<OrderStatusBean>>

    /**
     * 获取签名
     */
    @GET("/ali-oss/token")
    fun sts(@Query("prefix") prefix: String): Call<MotorResponse<StsBean>>

    /**
     * 品牌型号
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/refuel/models")
    fun oilingModels(): Observable<MotorResponse<List<OilingModelBean>>>

    /**
     * 品牌
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/refuel/brands")
    fun oilingBrands(): Observable<MotorResponse<List<OilingBrandBean>>>

    /**
     * 加气站
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/refuel/refuel-station")
    fun oilingStations(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("energyModelId") energyModelId: Long?,
        @Query("refuelBrandId") refuelBrandId: Long?,
        @Query("sortType") sortType: Long?,
        @Query("keyword") keyword: String?,
    ): Observable<MotorResponse<PageBean<OilingStationBean>>>

    /**
     * 加气站详情
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/refuel/refuel-station/detail")
    fun oilingStationDetails(
        @Query("refuelStationId") refuelStationId: Long?,
    ): Observable<MotorResponse<OilingStationDetailBean>>

    /**
     * 加气轮播图
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @GET("/refuel/banners")
    fun oilingBanners(): Observable<MotorResponse<List<BannerBean>>>

    /**
     * Refuel order submit. The rescue add calls return a plain String, but this one returns an
     * OilingOrderBean inside MotorResponse, so the caller gets a structured object back.
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @POST("/refuel/refuel/add")
    fun addOiling(@Body body: RequestBody): Observable<MotorResponse<OilingOrderBean>>

    /**
     * Removes a car through DELETE, sending the id as a query parameter with no body. carId is a
     * non-null String, so unlike the nullable Long ids elsewhere it always appears in the URL.
     */
    @Headers(value = ["Content-Type: application/json;charset=UTF-8"])
    @DELETE("/car/del")
    fun unBindCar(@Query("carId") carId: String): Observable<BaseResponse>

}
