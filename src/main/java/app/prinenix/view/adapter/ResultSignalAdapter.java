/*
 * Fills an expandable list whose groups are Signal objects and whose children are SignalDetail
 * trades. Group rows show only a title. Each child row computes an average entry price from up to
 * three step prices, weighting them with step percentages read from preferences. The futures or
 * spot set of percentages is chosen by the trade type, and the decimal count is chosen by the size
 * of the first step price. The row then shows the pair, side and leverage, profit, icon, entry and
 * exit prices, and both dates.
 */
package app.prinenix.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import app.prinenix.expandablerecyclerview.models.ExpandableGroup;
import app.prinenix.helper.Lang;
import app.prinenix.model.Signal;
import app.prinenix.model.SignalDetail;

import java.text.DecimalFormat;
import java.util.List;

public class ResultSignalAdapter extends ExpandableRecyclerViewAdapter<SignalResultViewHolder, SignalDetailResultHolder> {

    /**
     * These fields hold the step percentages from the latest child bind; they are overwritten and
     * read within the same onBindChildViewHolder call.
     */
    private Float step1Size;
    private Float step2Size;
    private Float step3Size;

    /**
     * The groups go to the base adapter, which handles expansion and flat positions.
     */
    public ResultSignalAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public SignalResultViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resultsignal, parent, false);
        return new SignalResultViewHolder(view);
    }

    @Override
    public SignalDetailResultHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resultsignal_detail, parent, false);
        return new SignalDetailResultHolder(view);
    }

    @Override
    public void onBindChildViewHolder(SignalDetailResultHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Assumes every group is a Signal whose items are SignalDetail; any other type throws
        // ClassCastException.
        final SignalDetail detail = (SignalDetail) ((Signal) group).getItems().get(childIndex);
        // Only an exact "Future" selects the futures percentages; every other trade type,
        // including other capitalisations, uses the spot percentages.
        if (detail.getTradeType().compareTo("Future") == 0) {
            step1Size = AppController.getInstance().getPrefManger().getStep1Percent();
            step2Size = AppController.getInstance().getPrefManger().getStep2Percent();
            step3Size = AppController.getInstance().getPrefManger().getStep3Percent();
        } else {
            step1Size = AppController.getInstance().getPrefManger().getStep1SpotPercent();
            step2Size = AppController.getInstance().getPrefManger().getStep2SpotPercent();
            step3Size = AppController.getInstance().getPrefManger().getStep3SpotPercent();
        }
        // Fewer decimals for larger prices
        DecimalFormat df = new DecimalFormat();
        try {
            // Example: a step-1 price of "250.5" lies between 100 and 1000, so it gets 1 decimal.
            // Exact boundary values such as 1000, 100, 10, 1 or 0.1 fail both strict comparisons
            // and fall to 5 decimals, as do zero and negative values. Text that cannot be parsed
            // throws NumberFormatException and gets 2 decimals.
            if (Double.valueOf(detail.getStep1()) > 1000) {
                df.setMaximumFractionDigits(0);
            } else if (Double.valueOf(detail.getStep1()) < 1000 && Double.valueOf(detail.getStep1()) > 100) {
                df.setMaximumFractionDigits(1);
            } else if (Double.valueOf(detail.getStep1()) < 100 && Double.valueOf(detail.getStep1()) > 10) {
                df.setMaximumFractionDigits(2);
            } else if (Double.valueOf(detail.getStep1()) < 10 && Double.valueOf(detail.getStep1()) > 1) {
                df.setMaximumFractionDigits(3);
            } else if (Double.valueOf(detail.getStep1()) < 1 && Double.valueOf(detail.getStep1()) > .1) {
                df.setMaximumFractionDigits(4);
            } else {
                df.setMaximumFractionDigits(5);
            }
        }catch (Exception e){
            df.setMaximumFractionDigits(2);
        }
        // Weighted average entry price over the steps reached
        Double calPrice = null;
        // A successful step 3 averages all three steps, whatever step 2's status is. Example:
        // steps 100 and 90 with sizes 30 and 30 give (90×30 + 100×30) / 60 = 95. The last branch
        // multiplies and divides by the same size, so it returns the step-1 price itself, or NaN
        // when that size is 0.
        if (detail.getStep3Status().compareTo("SUCCESS") == 0) {
            calPrice = (Double.valueOf(detail.getStep3()) * step3Size + Double.valueOf(detail.getStep2()) * step2Size + Double.valueOf(detail.getStep1()) * step1Size) / (step1Size + step2Size + step3Size);
        } else if (detail.getStep2Status().compareTo("SUCCESS") == 0) {
            calPrice = (Double.valueOf(detail.getStep2()) * step2Size + Double.valueOf(detail.getStep1()) * step1Size) / (step1Size + step2Size);
        } else {
            calPrice = (Double.valueOf(detail.getStep1()) * step1Size) / step1Size;
        }
        holder.setPair(detail.getSymbol());
        holder.setSide(detail.getSide(), detail.getLeverage());
        holder.setPercent(detail.getProfit());
        holder.setIcon(detail.getIcon());
        // The label is followed by the weighted average formatted with the decimals chosen above.
        holder.setBuyPrice(Lang.t("میانگین قیمت ورود:", "Avg. entry price: ") + df.format(calPrice)+"$");
        // The exit price is shown as stored, not passed through the decimal format.
        holder.setExitPrice(Lang.t("قیمت خروج:", "Exit price: ") +detail.getExitPrice1()+"$");
        holder.setBuyPriceDate(detail.getDate());
        holder.setExitPriceDate(detail.getUpdateDate());
    }

    @Override
    public void onBindGroupViewHolder(SignalResultViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Group rows delegate all their display to the holder, which is given the whole group.
        holder.setGroupTitle(group);
    }


}
