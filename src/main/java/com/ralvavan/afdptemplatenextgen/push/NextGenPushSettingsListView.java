/*
 * Lists every title with its own push switch, below a general push switch row. updateModel starts
 * three requests: subscribed title ids, whether general push is on, and all titles. Each callback
 * stores its result and sets a flag. Only when all three flags are set does notifyIfAllDataGot
 * rebuild the rows and refresh the adapter. The flags are never cleared, so later callbacks each
 * rebuild on their own. Turning the general switch off disables every title row and unchecks it;
 * turning it on enables the rows again. onFinishInflate must run before updateModel, because it
 * creates the builder, the lists and the controllers.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NextGenPushSettingsListView extends FrameLayout implements GenericItemObserverInterface<Object>,
        CompoundButton.OnCheckedChangeListener, TitlesControllerInterface.TitleControllerListener,
        PushSettingsTitleItemController.PushSettingsTitleItemListener {

    /**
     * Owns the RecyclerView adapter and the dataset lists that the adapter displays.
     */
    private StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * The general push row from the layout. Its switch changes reach this view through the custom
     * listener.
     */
    private NextGenPushSettingsItemView _gnlPushSettingItemView;
    private TitlesControllerInterface _controller;
    private PushSettingsTitleControllerInterface _pushSettingsController;

    /**
     * The same list instance the adapter shows, so every change here needs a notifyDataSetChanged
     * call.
     */
    protected List<StoreKitItem> _dataset;
    protected List<StoreKitItem> _tmpDataset;

    /**
     * Ids of subscribed titles. onSubscribedTitleGot replaces this set with the callback's set.
     */
    private Set<String> _subscribedTitles;
    private List<Title> _allTitles;

    /**
     * One readiness flag per request. Each is set by its callback and never cleared.
     */
    private boolean _isSubscribedTitlesGot;
    private boolean _isAllTitlesGot;
    private boolean _isPushEnabled;
    private boolean _isGnlPushGot;

    public NextGenPushSettingsListView(Context context) {
        super(context);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.push_settings_list_view, NextGenPushSettingsListView.this, true);

                _gnlPushSettingItemView = (NextGenPushSettingsItemView) findViewById(R.id.gnl_push_settings_view);
                // Both the label and the switch use the theme's primary opposite color.
                _gnlPushSettingItemView.getTitleLabel().setTextColor(NextGen.getInstance().getKioskTheme().getPrimaryOppositeColor());
                int primaryColor = NextGen.getInstance().getKioskTheme().getPrimaryOppositeColor();
                // The secondary switch color is the same color at alpha 96 out of 255.
                int secondaryColor = ColorUtils.setAlphaComponent(primaryColor, 96);
                _gnlPushSettingItemView.setTitlePushSwitchColor(primaryColor,secondaryColor);
                _gnlPushSettingItemView.getTitleLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // This view receives general switch changes after the item has made its own
                // controller call.
                _gnlPushSettingItemView.setCustomOnCheckedChangeListener(NextGenPushSettingsListView.this);
                return view;
            }

            @Override
            public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> _dataset) {
                return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        // 4: the error row, which shows its NoContentDto
                        if (viewType == 4) {
                            return new StoreKitGenericAdapter.GenericViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.stitch_sk_no_content_centered, parent, false));
                        }
                        // Every view type except 4, including type 2 used for title rows, gets a
                        // push settings item view.
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new NextGenPushSettingsItemView(getContext()));
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            }
        });

        // References are kept so the callbacks edit the adapter's lists directly.
        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();

        _subscribedTitles = new HashSet<>();
        _allTitles = new ArrayList<>();
        _controller = NextGen.getInstance().getKioskControllerFactory().getPushSettingsTitlesController();
        _pushSettingsController = NextGen.getInstance().getKioskControllerFactory().getPushSettingsTitleItemController(getContext());
    }

    @Override
    public void updateModel(Object data) {
        // The callbacks may arrive in any order. Each one checks whether all three results are in.
        _pushSettingsController.getSubscribedTitles(this);
        _pushSettingsController.isSubscribeToNotif(this);
        _controller.getAllTitles(this);
    }

    @Override
    public void onAllTitlesGot(List<Title> list, int index, ConnectionError error) {
        // A null error or a successful error both count as success. On failure, an error row is
        // added only when the list is empty, so any existing rows stay.
        if (error == null || ConnectionError.isSuccess(error)) {
            _dataset.clear();
            _allTitles = list;
            for (Title title : list) {
                // Rows built here use whatever subscribed and enabled state is known so far.
                // notifyIfAllDataGot rebuilds them with the final state.
                _dataset.add(new StoreKitItem(title.getId(), new NextGenPushSettingsItemView.PushSettingsTitleData(title.getId(), title.getName(), _subscribedTitles.contains(title.getId()), _isPushEnabled), 2));
            }
        } else if (_dataset.size() == 0) {
            // View type 4 matches the adapter's no-content error row.
            _dataset.add(new StoreKitItem(null, new NoContentDto(error), 4));
        }
        _isAllTitlesGot = true;
        notifyIfAllDataGot();
    }

    @Override
    public void onSubscribedTitleGot(Set<String> subscribedTitles) {
        // Clearing first means a null result leaves an empty set, so every title shows as
        // unsubscribed.
        _subscribedTitles.clear();
        if (subscribedTitles != null) {
            _subscribedTitles = subscribedTitles;
        }
        _isSubscribedTitlesGot = true;
        notifyIfAllDataGot();
    }

    @Override
    public void onIsSubscribedGot(boolean isSub) {
        // Stored so that rebuilt title rows take it as their enabled flag.
        _isPushEnabled = isSub;
        // The general row has a null id and is always enabled. Its updateModel detaches the switch
        // listener, so this call does not trigger onCheckedChanged here.
        _gnlPushSettingItemView.updateModel(new NextGenPushSettingsItemView.PushSettingsTitleData(null, getResources().getString(R.string.push_settings_general_label), isSub, true));
        _isGnlPushGot = true;
        notifyIfAllDataGot();
    }

    private void notifyIfAllDataGot() {
        if (_isGnlPushGot && _isSubscribedTitlesGot && _isAllTitlesGot) {
            // Rebuilds every row with the final subscription and enabled state, replacing any rows
            // added earlier. An error row is kept when no titles have been received.
            if (!_allTitles.isEmpty()) {
                _dataset.clear();
            }
            // Example: titles A and B, subscribed ids {B} and push on give A enabled but
            // unchecked, and B enabled and checked. With push off, both rows are disabled.
            for (Title title : _allTitles) {
                _dataset.add(new StoreKitItem(title.getId(), new NextGenPushSettingsItemView.PushSettingsTitleData(title.getId(), title.getName(), _subscribedTitles.contains(title.getId()), _isPushEnabled), 2));
            }
            _builder.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored so that later rebuilds apply the same enabled state.
        _isPushEnabled = isChecked;
        for (StoreKitItem item : _dataset) {
            // The error row with NoContentDto holds no switch and is skipped.
            if (!(item.getData() instanceof NextGenPushSettingsItemView.PushSettingsTitleData)) {
                continue;
            }
            NextGenPushSettingsItemView.PushSettingsTitleData data = (NextGenPushSettingsItemView.PushSettingsTitleData) item.getData();
            // Row models are edited in place. Turning the switch back on re-enables the rows but
            // leaves them unchecked.
            data.setIsEnabled(isChecked);
            if (!isChecked) {
                // Only the row model changes here. When rows rebind, the item's updateModel
                // detaches its listener before setChecked, so no per-title unsubscribe calls are
                // sent.
                data.setIsSubscribed(false);
            }
        }
        // Refreshes every row so the new enabled and checked states are shown.
        _builder.getAdapter().notifyDataSetChanged();
    }
}
