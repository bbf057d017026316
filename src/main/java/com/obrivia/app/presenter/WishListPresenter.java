/*
 * Wraps the wish-list REST endpoints (categories, subcategories, product search, wish-list
 * creation, redemption, redemption confirmation, the enabled check and the wallet) for callers
 * that take the results through callback interfaces. Each public method builds a fresh Retrofit
 * client with an RxJava call adapter and a Gson converter against
 * Constants.UserUrl.getUserBaseUrl(), then creates one endpoint interface from WishListRequests.
 * It passes "Bearer " plus the caller's token as the auth argument and subscribes on a new thread,
 * observing on the Android main thread. The class keeps no instance state, so calls are
 * independent and may overlap. An item reaches the matching success callback; a failure reaches
 * the error callback with only the throwable's message.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.WishListRequests;
import com.obrivia.app.models.wishlist.CategoryObject;
import com.obrivia.app.models.wishlist.CheckWishListModel;
import com.obrivia.app.models.wishlist.RedeemProductListObject;
import com.obrivia.app.models.wishlist.RedeemWishlistResquest;
import com.obrivia.app.models.wishlist.Subcategory;
import com.obrivia.app.models.wishlist.WishListDetails;
import com.obrivia.app.models.wishlist.WishListRedeemConfirmationModel;
import com.obrivia.app.models.wishlist.WishListRequestModel;
import com.obrivia.app.models.wishlist.WishListWallet;
import com.obrivia.app.utils.Constants;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class WishListPresenter {
    private static final String WISHLISTPRESNETERTAG="wishlistprensenter";

    /**
     * Callback for checkWishListEnabled; the error side receives e.getMessage(), which can be null
     * for throwables built without a message.
     */
    public interface WishListEnableInterface{
        void wishListEnableOnSuccess(CheckWishListModel checkWishListModel);
        void wishListEnableOnError(String errorMsg);
    }
    /**
     * Callback for checkWallet, delivered on the Android main thread like every other callback
     * here.
     */
    public interface  WishListWalletInterface{
        void wishListWalletOnSuccess(WishListWallet walletDetails);
        void wishListWalletOnError(String errorMsg);
    }

    /**
     * Callback for getCategory; the list passed to the success method is the Gson-parsed response
     * body as returned by the endpoint.
     */
    public interface CategoryListInterface{
        void getAllCategoryoonSuccess(ArrayList<CategoryObject> category);
        void getAllCategoryOnError(String errorMsg);
    }

    /**
     * Shared by getSubcategory and searchProductList, so an implementer that issues both requests
     * cannot tell from the callback alone which one answered.
     */
    public interface SubcategoryInterface{
        void getAllSubcatogoryOnSuccess(ArrayList<Subcategory> subcategories);
        void getAllSubcategoryOnError(String errorMsg);
    }
    /**
     * Callback for createWishList; success carries the WishListDetails parsed from the response to
     * the posted request model.
     */
    public interface  CreateWishlistInterface{
        void createWishlistOnSuccess(WishListDetails wishListDetails);
        void createWishlistOnError(String errorMsg);
    }
    /**
     * Callback for redeemWishList, which sends no body, only the auth token.
     */
    public interface RedeemWishListInterface{
        void getAllRedeemWishListProductOnSuccess(RedeemProductListObject redeemProductListObject);
        void getAllRedeemWishListProductOnError(String errorMsg);
    }
    /**
     * Callback for redeemWishListConfirmation, the request that carries the RedeemWishlistResquest
     * body.
     */
    public interface  RedeemWishListConfirmationInterface{
        void redeemWishListConfirmationOnSuccess(WishListRedeemConfirmationModel redeemConfirmationModel);
        void redeemWishListConfirmationOnError(String errorMsg);

    }
    /**
     * Fetches every category for the logged-in user; the Retrofit client built here is local to
     * this call and dropped when it returns, so nothing is reused between calls.
     */
    public void getCategory(final CategoryListInterface categoryListInterface, String logedInUserToken){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.Category apiService =
                retrofit.create(WishListRequests.Category.class);
        // The token is joined by plain string concatenation, so a null token is sent as "Bearer
        // null" rather than failing here.
        Observable<ArrayList<CategoryObject>> call = apiService.getAllCategory("Bearer "+logedInUserToken);
        // onCompleted is empty, so callers hear only through onNext or onError; a stream that
        // completes without emitting an item produces no callback at all.
        Observer<ArrayList<CategoryObject>> observer = new Observer<ArrayList<CategoryObject>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The try wraps the listener call: an exception thrown inside
                // getAllCategoryOnError is printed here instead of propagating back into RxJava.
                try {
                    Timber.d(">>> " +e.getMessage());

                    categoryListInterface.getAllCategoryOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(ArrayList<CategoryObject> categories) {
                // Runs on the Android main thread because of observeOn below, so the callback may
                // touch views directly.
                categoryListInterface.getAllCategoryoonSuccess(categories);
            }
        };
        // subscribeOn moves the HTTP call onto a fresh thread, and observeOn moves onNext and
        // onError back to the main thread. The Subscription returned by subscribe is discarded, so
        // this request cannot be cancelled from here, and the observer holds the callback until
        // the call ends.
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same flow as getCategory, except that categoryID is sent as the second endpoint argument
     * after the auth header and results go to SubcategoryInterface.
     */
    public void getSubcategory(final SubcategoryInterface subcategoryPresenter, String categoryID, String logedInUserToken){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.SubCategory apiService =
                retrofit.create(WishListRequests.SubCategory.class);
        // categoryID is passed through unchecked; how a null or empty id is encoded is left to the
        // WishListRequests.SubCategory declaration.
        Observable<ArrayList<Subcategory>> call = apiService.getAllSubcategory("Bearer "+logedInUserToken,categoryID);
        Observer<ArrayList<Subcategory>> observer = new Observer<ArrayList<Subcategory>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Timber.d(">>> " +e.getMessage());

                    subcategoryPresenter.getAllSubcategoryOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(ArrayList<Subcategory> subcategory) {
                subcategoryPresenter.getAllSubcatogoryOnSuccess(subcategory);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends requestModel as the request body, serialized by the Gson converter registered on the
     * builder, and reports the created wish list's details.
     */
    public void createWishList(final CreateWishlistInterface createWishlistInterface, WishListRequestModel requestModel, String logedInUserToken){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.CreateWishList apiService =
                retrofit.create(WishListRequests.CreateWishList.class);
        // Argument order here is header first, then body; the endpoint signature must match this
        // order.
        Observable<WishListDetails> call = apiService.postWishListRequest("Bearer "+logedInUserToken,requestModel);
        Observer<WishListDetails> observer = new Observer<WishListDetails>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Timber.d(">>> " +e.getMessage());

                    createWishlistInterface.createWishlistOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(WishListDetails wishListDetails) {
                createWishlistInterface.createWishlistOnSuccess(wishListDetails);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    /**
     * Searches products by free text, but the results come back as a Subcategory list through
     * SubcategoryInterface, the same callbacks getSubcategory uses.
     */
    public void searchProductList(final SubcategoryInterface searchProductInterface, String productSearchString, String logedInUserToken){

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.SearchWishListProduct apiService =
                retrofit.create(WishListRequests.SearchWishListProduct.class);
        // The search string is forwarded as given; empty or whitespace strings are not filtered
        // out before the request is made.
        Observable<ArrayList<Subcategory>> call = apiService.searchPorductList("Bearer "+logedInUserToken,productSearchString);
        Observer<ArrayList<Subcategory>> observer = new Observer<ArrayList<Subcategory>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Timber.d(">>> " +e.getMessage());

                    searchProductInterface.getAllSubcategoryOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(ArrayList<Subcategory> subcategory) {
                searchProductInterface.getAllSubcatogoryOnSuccess(subcategory);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Fetches the products available for redemption; only the token is sent, so the server decides
     * the list from the authenticated user.
     */
    public void redeemWishList(final RedeemWishListInterface redeemWishListInterface, String logedInUserToken){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.RedeemWishList apiService =
                retrofit.create(WishListRequests.RedeemWishList.class);
        Observable<RedeemProductListObject> call = apiService.redeemWishList("Bearer "+logedInUserToken);
        Observer<RedeemProductListObject> observer = new Observer<RedeemProductListObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // Unlike the earlier methods, the log line names the method so its failures
                    // can be told apart in debug output.
                    Timber.d(">>> error msg in "+"redeemWishList " +e.getMessage());

                    redeemWishListInterface.getAllRedeemWishListProductOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(RedeemProductListObject productList) {
                redeemWishListInterface.getAllRedeemWishListProductOnSuccess(productList);

            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    /**
     * Note the parameter order: token before the request body here, whereas createWishList takes
     * the model before the token.
     */
    public void redeemWishListConfirmation(final RedeemWishListConfirmationInterface redeemWishListConfirmationInterface, String logedInUserToken, RedeemWishlistResquest resquest){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.RedeemWishListConfirmation apiService =
                retrofit.create(WishListRequests.RedeemWishListConfirmation.class);
        // The RedeemWishlistResquest is posted as the body after the auth header, in the same
        // order as createWishList's call.
        Observable<WishListRedeemConfirmationModel> call = apiService.redeemWishListConfirmation("Bearer "+logedInUserToken,resquest);
        Observer<WishListRedeemConfirmationModel> observer = new Observer<WishListRedeemConfirmationModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Timber.d(">>> error msg in "+"redeemWishList " +e.getMessage());

                    redeemWishListConfirmationInterface.redeemWishListConfirmationOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(WishListRedeemConfirmationModel confirmationModel) {
                redeemWishListConfirmationInterface.redeemWishListConfirmationOnSuccess(confirmationModel);

            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Asks the server whether the wish-list feature is on for this user; the answer arrives as a
     * CheckWishListModel on the main thread.
     */
    public void checkWishListEnabled(final WishListEnableInterface wishListEnableInterface, String logedInUserToken){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.CheckWishListEnable apiService =
                retrofit.create(WishListRequests.CheckWishListEnable.class);
        Observable<CheckWishListModel> call = apiService.checkWishListEnable("Bearer "+logedInUserToken);
        Observer<CheckWishListModel> observer = new Observer<CheckWishListModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Timber.d(">>> error msg in "+"redeemWishList " +e.getMessage());

                    wishListEnableInterface.wishListEnableOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(CheckWishListModel object) {
                wishListEnableInterface.wishListEnableOnSuccess(object);

            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }
    /**
     * Fetches the user's wallet through WishListRequests.GetWallet; the callback parameter is the
     * wallet interface despite its name.
     */
    public void checkWallet(final WishListWalletInterface wisEnableInterface, String logedInUserToken){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        WishListRequests.GetWallet apiService =
                retrofit.create(WishListRequests.GetWallet.class);
        Observable<WishListWallet> call = apiService.checkWishListWallet("Bearer "+logedInUserToken);
        Observer<WishListWallet> observer = new Observer<WishListWallet>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Timber.d(">>> " +e.getMessage());

                    wisEnableInterface.wishListWalletOnError(e.getMessage());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(WishListWallet wallet) {
                wisEnableInterface.wishListWalletOnSuccess(wallet);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
