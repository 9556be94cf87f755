/*
 * Binds market instruments into RecyclerView rows, and through static helpers fills a highlight
 * card and a market hours card inside a caller's root view. getItemViewType picks one of three row
 * types from the mirroredRow flag and the instrument kind, and onCreateViewHolder maps each type
 * to its layout. Holder caches the view lookups, and onBindViewHolder colours the row from the
 * dark mode preference, writes the text labels, then shows either a forex icon pair or a single
 * icon or emoji glyph. Images load through Glide, the price font is built from assets and cached
 * per adapter, and withHeader puts one fixed header view in front of the rows with a
 * ConcatAdapter.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.GlobalMarketHours;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.MarketInstrument;
import app.prinenix.view.custom.SparklineView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Market list rows: leading icon (or emoji, or a forex pair of icons),
 * name + symbol, price, unit, percent change and an optional sparkline.
 * Also hosts static binders for the highlight card and the market hours card.
 */
public class MarketListAdapter extends RecyclerView.Adapter<MarketListAdapter.Holder> {

    private final Activity context;
    /**
     * Held by reference, not copied, so callers that change the list must notify this adapter
     * themselves; a null list yields zero rows, so the position-indexed methods are never reached
     * for it.
     */
    private final ArrayList<MarketInstrument> items;
    /**
     * {@code true} swaps row XML by {@link MarketInstrument#kind}: "domestic_stock" uses
     * {@code marketlist_item_domestic_stock}, everything else uses
     * {@code marketlist_item_domestic}. Otherwise rows stay on {@code marketlist_item}.
     */
    private final boolean mirroredRow;

    /**
     * Row view types returned by getItemViewType and mapped back to layouts in onCreateViewHolder;
     * the three values must stay distinct from each other.
     */
    private static final int ROW_GLOBAL = 0;
    private static final int ROW_DOMESTIC = 1;
    private static final int ROW_DOMESTIC_STOCK = 2;

    /** Price font, resolved lazily and cached per adapter. */
    private Typeface priceTypeface;

    /**
     * Passes mirroredRow false, so every row gets ROW_GLOBAL and the marketlist_item layout.
     */
    public MarketListAdapter(Activity context, ArrayList<MarketInstrument> items) {
        this(context, items, false);
    }

    /**
     * @param mirroredRow when true, use the domestic row layouts.
     */
    public MarketListAdapter(Activity context, ArrayList<MarketInstrument> items, boolean mirroredRow) {
        this.context = context;
        this.items = items;
        this.mirroredRow = mirroredRow;
    }

    /**
     * Builds the typeface on the first bind and reuses it for every later row; the cache is never
     * cleared, so the language is read only once per adapter instance.
     */
    private Typeface resolvePriceTypeface() {
        if (priceTypeface == null) {
            priceTypeface = priceTypefaceFor(context);
        }
        return priceTypeface;
    }

    /** {@code assets/fonts/isans_bold.ttf} on fa; DINBold otherwise. */
    private static Typeface priceTypefaceFor(Context ctx) {
        // Reads the app language from preferences on every call; compareTo equal to zero is an
        // exact, case-sensitive match with "fa".
        boolean fa = AppController.getInstance().getPrefManger().getAppLang()
                .compareTo("fa") == 0;
        // createFromAsset builds a new Typeface on each call, so callers that skip the instance
        // cache, such as bindHighlight, pay this cost every time they run.
        return Typeface.createFromAsset(ctx.getAssets(),
                fa ? "fonts/isans_bold.ttf" : "fonts/DINBold.ttf");
    }

    /**
     * Compose a top header above an existing instruments adapter using
     * {@link ConcatAdapter}, so the header scrolls with the rows. Returns
     * the original adapter when {@code headerView} is null.
     */
    public static RecyclerView.Adapter<?> withHeader(View headerView, MarketListAdapter body) {
        // With a null header the body comes back unchanged, so callers get either a
        // MarketListAdapter or a ConcatAdapter and should not cast the result.
        if (headerView == null) return body;
        // Detach the inflated header from any prior parent so it can
        // be reused safely as a single ConcatAdapter slot.
        if (headerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        // RecyclerView expects its children to carry RecyclerView.LayoutParams; full width and
        // wrap height make the header span the list and size itself to its content.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // The header adapter comes first, so the header takes position 0 of the combined adapter
        // and every body row sits one position later.
        return new ConcatAdapter(new HeaderAdapter(headerView), body);
    }

    /** Single-view adapter that wraps a header {@link View}. */
    private static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The single View instance that becomes the itemView of every holder this adapter creates.
         */
        private final View header;
        HeaderAdapter(View header) {
            this.header = header;
            // Stable ids are valid here because there is exactly one item and getItemId always
            // returns 1L for it.
            setHasStableIds(true);
        }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
            // onCreateViewHolder can run again for the same View, for example after the earlier
            // holder is dropped, and a View may have only one parent, so it is detached first to
            // keep addView from throwing IllegalStateException.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new RecyclerView.ViewHolder(header) {};
        }
        /**
         * Nothing to bind; the header shows whatever its View already holds, and nothing here
         * changes it.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) { }
        @Override public int getItemCount() { return 1; }
        @Override public long getItemId(int position) { return 1L; }
        /**
         * Fixed type 99 stays apart from the row types 0 to 2.
         */
        @Override public int getItemViewType(int position) { return 99; }
    }

    @Override
    public int getItemViewType(int position) {
        // Without mirroredRow all rows share one type. With it, kind "domestic_stock" gives 2 and
        // the domestic stock layout, while "forex" or a null kind gives 1, because equals is
        // called on the literal.
        if (!mirroredRow) return ROW_GLOBAL;
        MarketInstrument it = items.get(position);
        return "domestic_stock".equals(it.kind) ? ROW_DOMESTIC_STOCK : ROW_DOMESTIC;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ROW_DOMESTIC_STOCK or ROW_DOMESTIC, including ROW_GLOBAL, falls
        // through to marketlist_item.
        int layoutRes = (viewType == ROW_DOMESTIC_STOCK)
                ? R.layout.marketlist_item_domestic_stock
                : (viewType == ROW_DOMESTIC ? R.layout.marketlist_item_domestic : R.layout.marketlist_item);
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MarketInstrument it = items.get(position);
        // Dark mode is read on every bind, so rows bound after a preference change pick up the new
        // colours without a new adapter.
        boolean darkMode = AppController.getInstance().getPrefManger().getIsDarkMode();

        // Every colour is set on each bind, with no condition, because holders are reused across
        // rows; skipping one would leave the previous row's colour in place.
        holder.rowLayout.setBackgroundColor(context.getResources().getColor(darkMode
                ? R.color.colorPrimary2
                : R.color.ds_surface));

        holder.name.setTextColor(context.getResources().getColor(darkMode
                ? R.color.white
                : R.color.ds_text_primary));
        holder.symbol.setTextColor(context.getResources().getColor(R.color.ds_text_tertiary));
        holder.price.setTextColor(context.getResources().getColor(darkMode
                ? R.color.white
                : R.color.ds_text_primary));
        // Language-dependent price font (isans_bold on fa, DINBold otherwise).
        holder.price.setTypeface(resolvePriceTypeface());
        holder.unit.setTextColor(context.getResources().getColor(R.color.ds_text_tertiary));
        // title() and subtitle() are the defaults. A domestic stock swaps in its raw name and
        // symbol only when they are non-empty, so an empty name keeps title().
        holder.name.setText(it.title());
        holder.symbol.setText(it.subtitle());
        if ("domestic_stock".equals(it.kind)) {
            if (it.name != null && it.name.length() > 0) {
                holder.name.setText(it.name);
            }
            if (it.symbol != null && it.symbol.length() > 0) {
                holder.symbol.setText(it.symbol);
            }
        }
        holder.price.setText(it.priceLabel());
        String unit = it.unitLabel();
        holder.unit.setText(unit);
        // An empty unit label sets the view to GONE so it takes no space; unitLabel() must not
        // return null, since length() is called on it.
        holder.unit.setVisibility(unit.length() > 0 ? View.VISIBLE : View.GONE);
        holder.percent.setText(it.changeLabel());
        int up = context.getResources().getColor(R.color.ds_up);
        int down = context.getResources().getColor(R.color.ds_down);
        int flat = context.getResources().getColor(R.color.ds_text_tertiary);
        // Up is tested before down, so if both isUp() and isDown() were true the up colour would
        // win; neither gives the tertiary flat colour.
        holder.percent.setTextColor(it.isUp() ? up : (it.isDown() ? down : flat));

        // Per-row sparkline — guard for row layouts without the slot.
        if (holder.sparkline != null) {
            // findViewById returns null for layouts without a sparkline slot. The placeholder
            // colour follows the theme and is reset on each bind for reused holders.
            holder.sparkline.setPlaceholderColor(darkMode
                    ? android.graphics.Color.parseColor("#6B778A")
                    : android.graphics.Color.parseColor("#C8C8C8"));
            holder.sparkline.setData(it.sparkline);
        }

        // Forex pair → dual circular icons.
        if ("forex".equals(it.kind) && holder.iconStack != null) {
            if (holder.iconFrame != null) holder.iconFrame.setVisibility(View.GONE);
            holder.iconStack.setVisibility(View.VISIBLE);
            // Each side loads or clears on its own, so a pair with only one icon URL shows one
            // image and one empty ring.
            bindPairIcon(holder.iconBase, it.base, it.baseIcon, darkMode);
            bindPairIcon(holder.iconQuote, it.quote, it.quoteIcon, darkMode);
        } else {
            if (holder.iconFrame != null) holder.iconFrame.setVisibility(View.VISIBLE);
            if (holder.iconStack != null) holder.iconStack.setVisibility(View.GONE);
            bindGlyph(holder.icon, holder.emoji, it, darkMode);
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Static helper that binds a highlight card view.
     *
     * Accepts a null {@code inst}: then {@code fallbackName} and
     * {@code fallbackEmoji} are shown and price/change show a dash.
     */
    public static void bindHighlight(View root,
                                     MarketInstrument inst,
                                     String fallbackName,
                                     String fallbackEmoji) {
        // A null root returns at once, and each looked-up view is null-checked below, so a card
        // layout may leave out any of these ids.
        if (root == null) return;

        TextView emoji  = root.findViewById(R.id.highlightEmoji);
        ImageView icon  = root.findViewById(R.id.highlightIcon);
        TextView name   = root.findViewById(R.id.highlightName);
        TextView price  = root.findViewById(R.id.highlightPrice);
        TextView unit   = root.findViewById(R.id.highlightUnit);
        TextView change = root.findViewById(R.id.highlightChange);
        SparklineView spark = root.findViewById(R.id.highlightSpark);

        if (name != null) name.setText(inst != null ? inst.displayName() : fallbackName);

        if (price != null) {
            // The static path has no cache, so each call builds a fresh price typeface from
            // assets.
            price.setTypeface(priceTypefaceFor(root.getContext()));
            // With no instrument, the price and the change both show a dash instead of a value.
            price.setText(inst == null ? "—" : inst.priceLabel());
        }
        if (unit != null) {
            if (inst == null) {
                unit.setVisibility(View.GONE);
            } else {
                String u = inst.unitLabel();
                if (u.length() > 0) {
                    // The unit shares the price font, but only when it has text to show; an empty
                    // unit is hidden as in the rows.
                    unit.setTypeface(priceTypefaceFor(root.getContext()));
                    unit.setText(u);
                    unit.setVisibility(View.VISIBLE);
                } else {
                    unit.setVisibility(View.GONE);
                }
            }
        }
        if (change != null) {
            if (inst == null) {
                change.setText("—");
                change.setTextColor(root.getResources().getColor(R.color.ds_text_tertiary));
            } else {
                change.setText(inst.changeLabel());
                int up = root.getResources().getColor(R.color.ds_up);
                int down = root.getResources().getColor(R.color.ds_down);
                int flat = root.getResources().getColor(R.color.ds_text_tertiary);
                change.setTextColor(inst.isUp() ? up : (inst.isDown() ? down : flat));
            }
        }
        // Sparkline is optional on the highlight card too.
        if (spark != null) {
            // A null instrument passes null data to the sparkline, the same way a missing series
            // would.
            spark.setData(inst == null ? null : inst.sparkline);
        }

        // With a null instrument, a new empty MarketInstrument carries fallbackEmoji, so the glyph
        // binder reads the fallback through the same fields it uses for real data.
        MarketInstrument shown = (inst != null) ? inst : new MarketInstrument();
        if (inst == null) shown.emoji = fallbackEmoji;
        bindHighlightGlyph(icon, emoji, shown);
    }

    /** Coin/dynamic highlights: Glide into {@code highlightIcon}, else emoji. */
    private static void bindHighlightGlyph(ImageView icon, TextView emoji, MarketInstrument it) {
        // The image path needs a non-empty URL, an ImageView and a context; otherwise the emoji
        // shows, and "•" is used when the emoji is null or empty.
        if (it.icon != null && it.icon.length() > 0 && icon != null
                && icon.getContext() != null) {
            icon.setVisibility(View.VISIBLE);
            if (emoji != null) emoji.setVisibility(View.GONE);
            // fitCenter keeps the image's aspect ratio inside the view, grayicon shows while
            // loading and on failure, DiskCacheStrategy.ALL caches both the source and the
            // transformed result, and thumbnail(0.7f) first shows a copy at 70% of the size.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.grayicon)
                    .error(R.drawable.grayicon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            Glide.with(icon.getContext())
                    .load(it.icon)
                    .thumbnail(0.7f)
                    .apply(options)
                    .into(icon);
        } else {
            if (icon != null) icon.setVisibility(View.GONE);
            if (emoji != null) {
                emoji.setVisibility(View.VISIBLE);
                emoji.setText(it.emoji != null && it.emoji.length() > 0 ? it.emoji : "•");
            }
        }
    }

    /**
     * Binds a {@link GlobalMarketHours.Session} card.
     *
     * The visual state is driven by drawable backgrounds keyed on
     * {@code session.phase}; the text labels and countdown come from the
     * session directly.
     */
    public static void bindHours(View root, GlobalMarketHours.Session session) {
        // A null root or session returns early, and no view is reset in that case.
        if (root == null || session == null) return;

        // Only the exact phase "open" counts as open; any other value, null included, gets the
        // closed drawables and colours.
        boolean open = "open".equals(session.phase);
        // Card background; falls back to the root when there is no card view.
        View card = root.findViewById(R.id.hoursCardRoot);
        (card != null ? card : root).setBackgroundResource(
                open ? R.drawable.ds_hours_card_open : R.drawable.ds_hours_card_closed
        );
        // Phase pill + dot — same colour state as the card.
        View phasePill = root.findViewById(R.id.hoursPhaseRow);
        if (phasePill != null) {
            phasePill.setBackgroundResource(
                    open ? R.drawable.ds_hours_phase_pill_open : R.drawable.ds_hours_phase_pill_closed
            );
        }
        View dot = root.findViewById(R.id.hoursDot);
        if (dot != null) {
            dot.setBackgroundResource(
                    open ? R.drawable.ds_hours_dot_open : R.drawable.ds_hours_dot_closed
            );
        }

        TextView name      = root.findViewById(R.id.hoursName);
        TextView phase     = root.findViewById(R.id.hoursPhase);
        TextView countdown = root.findViewById(R.id.hoursCountdown);
        TextView hint      = root.findViewById(R.id.hoursHint);

        if (name != null)      name.setText(session.name);
        if (phase != null) {
            phase.setText(session.label);
            phase.setTextColor(root.getResources().getColor(open ? R.color.ds_up : R.color.ds_text_tertiary));
        }

        // The countdown is computed once from the wall clock at bind time and does not tick; the
        // card changes only when bindHours runs again. A target 90000 ms ahead gives a deltaMs of
        // 90000, and a past target gives a negative value.
        long deltaMs = session.countdownTargetMs - System.currentTimeMillis();
        if (countdown != null) {
            countdown.setText(GlobalMarketHours.formatCountdown(deltaMs));
            countdown.setTextColor(root.getResources().getColor(open ? R.color.ds_up : R.color.ds_text_primary));
        }
        if (hint != null) hint.setText(session.countdownHint);
    }

    /**
     * The themed ring background is set before the URL check, so an empty slot still shows its
     * ring.
     */
    private static void bindPairIcon(ImageView iv, String base, String iconUrl, boolean darkMode) {
        if (iv == null) return;
        iv.setBackgroundResource(darkMode ? R.drawable.ds_pair_ring_bg_dark : R.drawable.ds_pair_ring_bg);
        if (iconUrl == null || iconUrl.length() == 0) {
            // Clearing cancels any pending Glide load on a reused view, so a late image from an
            // earlier row cannot land here; setting a null drawable then removes the old image.
            Glide.with(iv.getContext()).clear(iv);
            iv.setImageDrawable(null);
            return;
        }
        // circleCrop shapes the icon as a circle to fit the ring background.
        RequestOptions pairOpts = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        Glide.with(iv.getContext())
                .load(iconUrl)
                .thumbnail(0.7f)
                .apply(pairOpts)
                .into(iv);
    }

    /**
     * These three kinds get a padded ring background with fitCenter; every other kind gets a
     * circle crop with no background.
     */
    private static boolean usesMarketIconBg(MarketInstrument it) {
        return "index".equals(it.kind) || "stock".equals(it.kind) || "commodity".equals(it.kind);
    }

    private static void bindGlyph(ImageView icon, TextView emoji, MarketInstrument it, boolean darkMode) {
        if (it.icon != null && it.icon.length() > 0 && icon != null
                && icon.getContext() != null) {
            icon.setVisibility(View.VISIBLE);
            if (emoji != null) emoji.setVisibility(View.GONE);
            if (usesMarketIconBg(it)) {
                int ring = darkMode
                        ? R.drawable.ds_pair_ring_bg_dark
                        : R.drawable.ds_market_icon_bg;
                // A padding from HomeTheme.dpInt(2.0F) insets the image inside the ring, so the
                // background shows around its edge.
                int p = HomeTheme.dpInt(icon.getContext(), 2.0F);
                icon.setPadding(p, p, p, p);
                icon.setBackgroundResource(ring);
                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);
                Glide.with(icon.getContext())
                        .load(it.icon)
                        .thumbnail(0.7f)
                        .apply(options)
                        .into(icon);
            } else {
                // Background and padding are reset because a reused ImageView may still carry them
                // from a row of an index, stock or commodity.
                icon.setBackgroundResource(0);
                icon.setPadding(0, 0, 0, 0);
                RequestOptions options = new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);
                Glide.with(icon.getContext())
                        .load(it.icon)
                        .thumbnail(0.7f)
                        .apply(options)
                        .into(icon);
            }
        } else {
            // The emoji path resets background and padding too, so the next row that reuses the
            // view starts without them.
            if (icon != null) {
                icon.setBackgroundResource(0);
                icon.setPadding(0, 0, 0, 0);
                icon.setVisibility(View.GONE);
            }
            if (emoji != null) {
                emoji.setVisibility(View.VISIBLE);
                emoji.setText(it.emoji != null && it.emoji.length() > 0 ? it.emoji : "•");
            }
        }
    }

    /** Row views looked up once per ViewHolder. */
    static class Holder extends RecyclerView.ViewHolder {
        View rowLayout;
        View iconFrame;
        ImageView icon;
        TextView emoji;
        View iconStack;
        ImageView iconBase;
        ImageView iconQuote;
        TextView name;
        TextView symbol;
        TextView price;
        TextView unit;
        TextView percent;
        SparklineView sparkline;

        /**
         * Any field is null when the row layout lacks its id. Binding null-checks iconFrame,
         * iconStack, the pair icons, icon, emoji and sparkline, but writes rowLayout, name,
         * symbol, price, unit and percent directly, so every row layout must define those six ids.
         */
        Holder(View v) {
            super(v);
            rowLayout = v.findViewById(R.id.rowLayout);
            iconFrame = v.findViewById(R.id.iconFrame);
            icon      = v.findViewById(R.id.icon);
            emoji     = v.findViewById(R.id.emoji);
            iconStack = v.findViewById(R.id.iconStack);
            iconBase  = v.findViewById(R.id.iconBase);
            iconQuote = v.findViewById(R.id.iconQuote);
            name      = v.findViewById(R.id.name);
            symbol    = v.findViewById(R.id.symbol);
            price     = v.findViewById(R.id.price);
            unit      = v.findViewById(R.id.unit);
            percent   = v.findViewById(R.id.percent);
            sparkline = v.findViewById(R.id.sparkline);
        }
    }
}
