package jp.pellazo.jp_bank.YuchoPayapp.utils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import app.context.RootContextKt;
import app.home.HomeFragment;
import app.info.tabs.InformationFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top.TopDataModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top.TopResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Keeps admin and shop unread counts and pushes them to the info tab, home badge, main badge and
 * launcher icon.
 */
public final class BadgeViewModel extends ViewModel {
    private final CompositeDisposable disposables;

    /**
     * PopinfoViewModel is built on first use, not when this model is built.
     */
    private final Lazy<PopinfoViewModel> popInfoViewModelLazy = LazyKt.lazy(PopInfoViewModelFactory.instance);

    /**
     * Starts at -1 and is overwritten by each completed loadBadgeCounts.
     */
    private int shopInfoUnreadNum = -1;

    private int adminInfoUnreadNum = -1;

    /**
     * Set only through the setters and by onPushReceived; this pair feeds the info tab, the other
     * pair the totals.
     */
    private int currentShopUnreadNum = -1;

    private int currentAdminUnreadNum = -1;

    public BadgeViewModel() {

        this.disposables = new CompositeDisposable();
    }

    /**
     * Loads both counts off the main thread and applies them on it, where fragments and views may
     * be touched; the subscription joins disposables.
     */
    public final void loadBadgeCounts(final Function0<Unit> completion) {
        // zip pairs one admin value with one shop value, so the list is always admin at index 0,
        // shop at index 1.
        Disposable subscribe = Observable
                .zip(adminInfoUnread(), shopInfoUnread(), (BiFunction<Integer, Integer, List<Integer>>) (num1, num2) -> {
                    return pairToList(num1, num2);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    applyUnreadCounts(BadgeViewModel.this, completion, list);
                });
        Intrinsics.checkNotNullExpressionValue(subscribe, "zip(adminInfoUnread(),\n                       shopInfoUnread(),\n                       BiFunction<Int, Int, List<Int>> { num1, num2 -> arrayListOf(num1, num2) })\n            .subscribeOn(Schedulers.io())\n            .observeOn(AndroidSchedulers.mainThread())\n            .subscribe { list ->\n                adminInfoUnreadNum = list[0]\n                shopInfoUnreadNum = list[1]\n                val infoNum = list[0] + list[1]\n                // お知らせのバッジ更新\n                // Info画面のタブバッジ\n                informationFragment()?.updateInfoBadgeNumber(currentShopUnreadNum, currentAdminUnreadNum)\n                homeFragment()?.updateBadgeNumber(infoNum)\n                MainFragment().updateMainBadgeNumber(infoNum)\n                // ランチャーアイコンのバッジ更新\n                ShortcutBadger.applyCount(rootContext, infoNum)\n                completion?.invoke()\n            }");
        DisposableKt.addTo(subscribe, this.disposables);
    }

    /**
     * When bit 1 of mask is set the given completion is replaced by null; marker is ignored.
     */
    public static void loadBadgeCounts(BadgeViewModel badgeViewModel, Function0 completion, int mask, Object marker) {
        if ((mask & 1) != 0) {
            completion = null;
        }
        badgeViewModel.loadBadgeCounts(completion);
    }

    /**
     * Admin 2 and shop 3 give infoNum 5 for home, main and launcher badges; the info tab gets the
     * current pair instead.
     */
    private static final void applyUnreadCounts(BadgeViewModel viewModel, Function0<Unit> completion, List list) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        viewModel.adminInfoUnreadNum = ((Number) list.get(0)).intValue();
        viewModel.shopInfoUnreadNum = ((Number) list.get(1)).intValue();
        int infoNum = ((Number) list.get(0)).intValue() + ((Number) list.get(1)).intValue();
        InformationFragment informationFragment = viewModel.informationFragment();
        if (informationFragment != null) {
            informationFragment.updateInfoBadgeNumber(viewModel.getCurrentShopUnreadNum(), viewModel.getCurrentAdminUnreadNum());
        }
        HomeFragment homeFragment = viewModel.homeFragment();
        if (homeFragment != null) {
            homeFragment.updateInformationBadge(infoNum);
        }
        new app.home2.HomeFragment().updateInformationBadge(infoNum);

        ShortcutBadger.applyCount(RootContextKt.getRootContext(), infoNum);
        // completion is optional; null skips it.
        if (completion != null) {
            completion.invoke();
        }
    }

    private static final List pairToList(Integer num1, Integer num2) {
        Intrinsics.checkNotNullParameter(num1, "num1");
        Intrinsics.checkNotNullParameter(num2, "num2");
        return CollectionsKt.arrayListOf(new Integer[]{num1, num2});
    }

    private final Observable<Integer> adminInfoUnread() {
        // Observable.just takes a value already computed, so the admin count is read on the
        // calling thread when loadBadgeCounts runs, not on the io scheduler.
        Observable<Integer> just = Observable.just(getPopInfoViewModel().getUnreadCount(getPopInfoViewModel().getCouponMessages(InfoCategory.AdminInformation)));
        Intrinsics.checkNotNullExpressionValue(just, "just(popinfoViewModel.getUnreadCount(popinfoViewModel.getCouponMessages(PushCategory.AdminInformation)))");
        return just;
    }

    private final Observable<Integer> fetchTopUnreadCount() {
        Observable<Integer> objects = ApiService.INSTANCE.getTop()
                .onErrorReturn(it -> {
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Any failure of the top-information call becomes a placeholder with null
                    // fields, so the shop count is 0 and zip still emits.
                    TopDataModel topDataModel = new TopDataModel("Dummy", null, null, null, null, null, null);
                    return new TopResponse(topDataModel);
                })
                .map(response -> {
                    Intrinsics.checkNotNullParameter(response, "response");
                    Integer unread_notice_count = response.getData().getUnread_notice_count();
                    // A null unread count counts as 0.
                    return unread_notice_count == null ? 0 : unread_notice_count.intValue();
                })
                .toObservable();
        Intrinsics.checkNotNullExpressionValue(objects, "BankPayManager.shared.getTopInformation()\n            .onErrorReturn {\n                val dummy = TopDataModel(\"Dummy\", null, null, null, null, null, null)\n                return@onErrorReturn TopResponse(dummy)\n            }\n            .map { response ->\n                return@map response.data.unread_notice_count ?: 0\n            }\n            .toObservable()");
        return objects;
    }

    /**
     * The shop count comes from the server's top information, while the admin count is read from
     * local messages.
     */
    private final Observable<Integer> shopInfoUnread() {
        return fetchTopUnreadCount();
    }

    public final void observePopInfoChanges() {

        // Whatever the refresh reports, the callback reloads all badge counts.
        PopinfoViewModel.refreshMessages(getPopInfoViewModel(), false, new BadgeRefreshCallback(), 1, null);
    }

    public final void onPushReceived(InfoCategory pushCategory) {
        Intrinsics.checkNotNullParameter(pushCategory, "pushCategory");
        // A push lowers both the total and the current count of its category by one, then redraws;
        // admin 2, shop 3 and an admin push give 4. The launcher badge is reapplied for every
        // category, including ones with no case here.
        switch (pushCategory) {
            case AdminInformation:
                this.adminInfoUnreadNum--;
                this.currentAdminUnreadNum--;
                int infoNum = this.adminInfoUnreadNum + this.shopInfoUnreadNum;

                // お知らせのバッジ更新
                // Info画面のタブバッジ
                InformationFragment informationFragment = informationFragment();
                if (informationFragment != null) {
                    informationFragment.updateInfoBadgeNumber(getCurrentShopUnreadNum(), getCurrentAdminUnreadNum());
                }
                HomeFragment homeFragment = homeFragment();
                if (homeFragment != null) {
                    homeFragment.updateInformationBadge(infoNum);
                }
                new app.home2.HomeFragment().updateInformationBadge(infoNum);
                break;
            case ShopInformation:
                this.shopInfoUnreadNum--;
                this.currentShopUnreadNum--;
                int infoNum2 = this.adminInfoUnreadNum + this.shopInfoUnreadNum;

                // お知らせのバッジ更新
                // Info画面のタブバッジ
                InformationFragment informationFragment2 = informationFragment();
                if (informationFragment2 != null) {
                    informationFragment2.updateInfoBadgeNumber(getCurrentShopUnreadNum(), getCurrentAdminUnreadNum());
                }
                HomeFragment homeFragment2 = homeFragment();
                if (homeFragment2 != null) {
                    homeFragment2.updateInformationBadge(infoNum2);
                }
                new app.home2.HomeFragment().updateInformationBadge(infoNum2);
                break;
        }

        // ランチャーアイコンのバッジ更新
        ShortcutBadger.applyCount(RootContextKt.getRootContext(), this.adminInfoUnreadNum + this.shopInfoUnreadNum);
    }

    public final int getCurrentAdminUnreadNum() {
        return this.currentAdminUnreadNum;
    }

    public final int getCurrentShopUnreadNum() {
        return this.currentShopUnreadNum;
    }

    public final void setCurrentAdminUnreadNum(int i) {
        this.currentAdminUnreadNum = i;
    }

    public final void setCurrentShopUnreadNum(int i) {
        this.currentShopUnreadNum = i;
    }

    /**
     * Touches only the info tab; home, main and launcher badges stay as they are.
     */
    public final void refreshHomeBadge() {
        InformationFragment informationFragment = informationFragment();
        if (informationFragment != null) {
            informationFragment.updateInfoBadgeNumber(getCurrentShopUnreadNum(), getCurrentAdminUnreadNum());
        }
    }

    /**
     * Null unless main_container holds a HomeFragment right now; callers then skip the home badge.
     */
    private final HomeFragment homeFragment() {
        Fragment findFragmentById = RootContextKt.getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (findFragmentById instanceof HomeFragment) {
            return (HomeFragment) findFragmentById;
        }
        return null;
    }

    /**
     * Null unless home_container holds an InformationFragment right now; callers then skip the
     * info tab.
     */
    private final InformationFragment informationFragment() {
        Fragment findFragmentById = RootContextKt.getSupportFragmentManager().findFragmentById(R.id.home_container);
        if (findFragmentById instanceof InformationFragment) {
            return (InformationFragment) findFragmentById;
        }
        return null;
    }

    private final PopinfoViewModel getPopInfoViewModel() {
        return this.popInfoViewModelLazy.getValue();
    }

    /**
     * The Boolean from the refresh is ignored; counts always reload with no completion.
     */
    private final class BadgeRefreshCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
        BadgeRefreshCallback() {
            super(1);
        }

        @Override
        public Unit invoke(Boolean b) {
            handleRefresh(b.booleanValue());
            return Unit.INSTANCE;
        }

        private void handleRefresh(boolean b) {
            BadgeViewModel.loadBadgeCounts(BadgeViewModel.this, null, 1, null);
        }
    }
}
