/*
 * Shows an area's sections as a list of expandable cards and lets the user pick one section and,
 * where offered, a minimum-spend option. newInstance packs the inputs into a Bundle, and
 * onCreateView reads them back, binds the adapter and re-applies any preselected section. Adapter
 * events arrive through the CallBack methods. When shown as a dialog, the fragment keeps the
 * chosen section and min spend in its own fields and hands them to the host when Done is tapped.
 * Otherwise it forwards each event to the hosting AreaSectionsActivity.
 */
package com.brirorel.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.activities.AreaSectionsActivity;
import com.brirorel.android.adapter.SelectLoungesAdapter;
import com.brirorel.android.interfaces.ReservationConfirmationActivityCommunicator;
import com.brirorel.android.interfaces.SelectLoungesCallBack;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.ReservationResultArea;

import java.util.List;

public class SelectLoungesFragment extends DialogFragment implements SelectLoungesAdapter.CallBack {

    protected ReservationResultArea reservationResultArea;
    private Section mSelectedAreaSection;
    private MinSpent mSelectedMinSpend;

    private TextView mTvNoData;
    private RecyclerView mRecyclerView;
    private SelectLoungesAdapter mAdapter;
    private SelectLoungesCallBack mSelectLoungesCallBack;
    private TextView mTvDoneText;

    /**
     * Set to true only in onCreateDialog, which the framework calls when the fragment is shown as
     * a dialog. Each event handler uses it to choose between keeping the choice locally and
     * forwarding the event to the host activity.
     */
    private boolean isDialog;

    /**
     * The Bundle keys written here are the ones getData reads, so both sets of strings must stay
     * identical. A null section makes setSelectedItem do nothing.
     */
    public static SelectLoungesFragment newInstance(ReservationResultArea reservationResultArea,
                                                    MinSpent selectedAreaSectionMinSpent,
                                                    Section selectedAreaSection
    ) {
        SelectLoungesFragment selectLoungesFragment = new com.brirorel.android.fragment.SelectLoungesFragment();
        Bundle args = new Bundle();
        args.putSerializable("AREA", reservationResultArea);
        args.putSerializable("SELECTED_AREA_SECTION", selectedAreaSection);
        args.putSerializable("SELECTED_SECTION_MIN_SPEND", selectedAreaSectionMinSpent);
        selectLoungesFragment.setArguments(args);
        return selectLoungesFragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        isDialog = true;
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: views and the host callback come first, then the arguments, then the
        // adapter built from them, and only then the preselection, which needs mAdapter.
        View view = inflater.inflate(R.layout.fragment_layout_select_lounges, null);
        initialView(view);
        getData();
        setDataToRecycleView();
        setSelectedItem();
        return view;
    }


    private void initialView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_select_lounges);
        mTvNoData = (TextView) view.findViewById(R.id.tv_no_data_spend);
        mTvDoneText = (TextView) view.findViewById(R.id.doneTxt);

        // Only this host receives the callback, and the non-dialog branches below call it, so
        // embedded use relies on this activity.
        if (getActivity() instanceof AreaSectionsActivity) {
            mSelectLoungesCallBack = (SelectLoungesCallBack) getActivity();
        }
    }

    private void getData() {
        reservationResultArea = (ReservationResultArea) getArguments().getSerializable("AREA");
        mSelectedAreaSection = (Section) getArguments().getSerializable("SELECTED_AREA_SECTION");
        mSelectedMinSpend = (MinSpent) getArguments().getSerializable("SELECTED_SECTION_MIN_SPEND");
    }

    private void setDataToRecycleView() {
        // With no section list the adapter is never created, so mAdapter stays null and only the
        // no-data text is shown.
        if (reservationResultArea.getAreaSections() != null) {
            initPackagesRecyclerView(reservationResultArea.getAreaSections());
        } else {
            mTvNoData.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedItem() {
        // Asks the adapter for its selected position and marks that item as the selected section.
        // This is skipped when nothing was preselected or no adapter exists.
        if (mSelectedAreaSection != null && mAdapter != null) {
            mAdapter.setSelectedSection(mAdapter.getSelectedItemPosition(), mAdapter.getItem(mAdapter.getSelectedItemPosition()));
        }
    }

    private void initPackagesRecyclerView(List<Section> sectionList) {
        // Every card is collapsed first, so the list always starts closed whatever open flags the
        // Section objects already carry.
        resetAllSectionsState(sectionList);
        mAdapter = new SelectLoungesAdapter(getActivity(), sectionList, mSelectedAreaSection, mSelectedMinSpend, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void resetAllSectionsState(List<Section> sectionList) {
        for (Section section : sectionList) {
            section.setOpen(false);
        }
    }

    @Override
    public void onDescriptionClicked(int pos, Section section) {
        if (isDialog) {
            // In dialog mode the section last tapped in the dialog wins, and the passed section is
            // ignored. The adapter item at pos is used only before any tap.
            changeToDescription(selectedAreaSectionAtDialog != null ? selectedAreaSectionAtDialog : mAdapter.getItem(pos));
        } else {
            changeToDescription(section);
        }
    }

    @Override
    public void onItemClicked(int pos, Section section) {
        // The previous position and open flag are read before any state changes. The open flag is
        // passed on as cardOpened, so true means this tap closes the card.
        int previousPositionClicked = mAdapter.getPreviousPositionClicked();
        boolean isOpen = section.isOpen();
        if (isDialog) {
            itemSection(section, isOpen);
        } else {
            mSelectLoungesCallBack.ItemSection(pos, section, isOpen);
        }
        // -1 means no card was opened yet. Otherwise the previously opened card is always
        // collapsed first.
        if (previousPositionClicked != -1) {
            mAdapter.getItem(previousPositionClicked).setOpen(false);
            mAdapter.notifyItemChanged(previousPositionClicked);
        }
        // For example, with card 2 open, tapping 5 closes 2 and opens 5. Tapping 2 again (same
        // position, already open) only closes it, so a repeat tap toggles.
        if (previousPositionClicked != pos || !isOpen) {
            section.setOpen(true);
            mAdapter.notifyItemChanged(pos);
        }
    }


    @Override
    public void onItemSpinnerSelected(AdapterView<?> parent, int position, MinSpent minSpent, boolean isFirstPosition) {

        if (isDialog) {
            itemMinSpend(minSpent, isFirstPosition);
        } else {
            mSelectLoungesCallBack.ItemMinSpend(parent, position, minSpent, isFirstPosition);
        }

    }

    /**
     * These fields hold the dialog-mode choice until Done delivers it. They are set only through
     * itemSection and itemMinSpend.
     */
    private Section selectedAreaSectionAtDialog;
    private MinSpent selectedMinSpentAtDialog;

    private void itemSection(Section section, boolean cardOpened) {
        if (section != null) {
            selectedAreaSectionAtDialog = section;
            // The card is opening, so Done becomes visible. A closing card hides Done again.
            if (!cardOpened) {
                mTvDoneText.setVisibility(View.VISIBLE);
                // A section with options gets its Done listener later, from itemMinSpend when a
                // spinner entry is picked.
                if (section.getMinSpendOptions() == null || section.getMinSpendOptions().size() == 0) {
                    selectedMinSpentAtDialog = null;
                    // Without min spend options no spinner selection sets the done click, so set it here
                    mTvDoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doneAtDialogClicked();
                        }
                    });
                }
            } else {
                mTvDoneText.setVisibility(View.GONE);
            }
        }
    }

    private void itemMinSpend(final MinSpent minSpent, final boolean isFirstPosition) {
        // Each spinner pick replaces the stored min spend and rebinds Done with that pick. A null
        // pick leaves both the field and the listener unchanged.
        if (minSpent != null) {
            selectedMinSpentAtDialog = minSpent;
            mTvDoneText.setVisibility(View.VISIBLE);
            mTvDoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doneAtDialogClicked(isFirstPosition, minSpent);
                }
            });
        }
    }

    private void doneAtDialogClicked(boolean isFirstPosition, MinSpent minSpent) {
        // The first entry, when its currency text equals the minimum-spend label, is a prompt
        // rather than a choice. Done then only shows a toast, and any other pick completes the
        // selection.
        if (isFirstPosition && minSpent.getCurrency().equals(getActivity().getString(R.string.text_minimum_spend))) {
            Toast.makeText(getActivity(), R.string.text_select_min_spend, Toast.LENGTH_LONG).show();
        } else {
            doneAtDialogClicked();
        }
    }

    private void doneAtDialogClicked() {
        ((ReservationConfirmationActivityCommunicator) getActivity()).editAreaDialogDoneClicked(selectedAreaSectionAtDialog, selectedMinSpentAtDialog);
        dismiss();
    }


    private void changeToDescription(final Section section) {
        showDescriptionDialog(section);
    }

    private void showDescriptionDialog(final Section section) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.layout_dialog_area_section_desc);
        TextView redeemText = (TextView) dialog.findViewById(R.id.txt);
        redeemText.setText(section.getDesc());
        final ImageView img = (ImageView) dialog.findViewById(R.id.img);
        // Without a description image the view is hidden. Otherwise loading waits until layout has
        // run.
        if (section.getDescImg() == null) {
            img.setVisibility(View.GONE);
        } else {
            ViewTreeObserver vto = img.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed at once so the image loads a single time. By
                    // pre-draw the ImageView has measured sizes, which are passed to ImageManager
                    // as the target width and height.
                    img.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = img.getMeasuredWidth();
                    int height = img.getMeasuredHeight();
                    ImageManager.loadImoLoungeArea(getActivity(), "https://images.example/cdn/x/" + section.getDescImg() + ".jpg", img, R.drawable.wide_placeholder, width, height);
                    return true;
                }
            });
        }
        dialog.show();
    }


    private void changeToMainView() {
            LinearLayout descView = (LinearLayout) getView().findViewById(R.id.descView);
            LinearLayout mainView = (LinearLayout) getView().findViewById(R.id.mainView);
            descView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
    }
}
