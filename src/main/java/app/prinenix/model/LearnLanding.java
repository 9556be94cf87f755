/*
 * Parses the learn landing page JSON into a title and an ordered list of typed components. Each
 * nested type has its own package-private fromJson, and LearnLanding.fromJson feeds each element
 * of "components" to Component.fromJson. Component.fromJson in turn builds its Cta, Action, Step
 * and Article children the same way. Every parser returns null for a null object, and the list
 * builders skip null results, so bad entries drop out silently while the order of the rest is
 * kept.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LearnLanding {
    public String title;
    public final List<Component> components = new ArrayList<>();

    public static LearnLanding fromJson(JSONObject root) {
        LearnLanding landing = new LearnLanding();
        // A null root gives a landing page with a null title and no components.
        if (root == null) return landing;
        landing.title = root.optString("title", "");
        JSONArray components = root.optJSONArray("components");
        if (components != null) {
            for (int i = 0; i < components.length(); i++) {
                Component component = Component.fromJson(components.optJSONObject(i));
                if (component != null) landing.components.add(component);
            }
        }
        return landing;
    }

    /**
     * Holds the union of fields any component type might use. Which fields matter depends on type,
     * and every unused string field is "" rather than null.
     */
    public static final class Component {
        public String type;
        public String id;
        public String kicker;
        public String title;
        public String subtitle;
        public String body;
        public String emoji;
        public String seeAllLabel;
        public Cta cta;
        public Cta footerCta;
        public Action seeAll;
        public Action action;
        public final List<Step> steps = new ArrayList<>();
        public final List<Article> items = new ArrayList<>();

        static Component fromJson(JSONObject obj) {
            if (obj == null) return null;
            Component comp = new Component();
            comp.type = obj.optString("type", "");
            // A component with no type, or an empty one, is discarded, because nothing could tell
            // how to render it.
            if (comp.type.isEmpty()) return null;
            comp.id = obj.optString("id", "");
            comp.kicker = obj.optString("kicker", "");
            comp.title = obj.optString("title", "");
            comp.subtitle = obj.optString("subtitle", "");
            comp.body = obj.optString("body", "");
            comp.emoji = obj.optString("emoji", "");
            comp.seeAllLabel = obj.optString("see_all_label", "");
            // cta, footerCta, seeAll and action stay null when their object is missing or is not a
            // JSON object.
            comp.cta = Cta.fromJson(obj.optJSONObject("cta"));
            comp.footerCta = Cta.fromJson(obj.optJSONObject("footer_cta"));
            comp.seeAll = Action.fromJson(obj.optJSONObject("see_all"));
            comp.action = Action.fromJson(obj.optJSONObject("action"));
            JSONArray steps = obj.optJSONArray("steps");
            if (steps != null) {
                for (int i = 0; i < steps.length(); i++) {
                    Step step = Step.fromJson(steps.optJSONObject(i));
                    if (step != null) comp.steps.add(step);
                }
            }
            JSONArray items = obj.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    Article item = Article.fromJson(items.optJSONObject(i));
                    if (item != null) comp.items.add(item);
                }
            }
            return comp;
        }
    }

    public static final class Cta {
        public String label;
        public String subtitle;
        public Action action;

        /**
         * Returns null only when the object is null; a Cta with no "action" keeps a null action.
         */
        static Cta fromJson(JSONObject obj) {
            if (obj == null) return null;
            Cta cta = new Cta();
            cta.label = obj.optString("label", "");
            cta.subtitle = obj.optString("subtitle", "");
            cta.action = Action.fromJson(obj.optJSONObject("action"));
            return cta;
        }
    }

    public static final class Step {
        public int step;
        public String title;
        public String subtitle;
        public Action action;

        static Step fromJson(JSONObject obj) {
            if (obj == null) return null;
            Step step = new Step();
            // A missing step number reads as 0; the list keeps payload order and is not sorted by
            // this value.
            step.step = obj.optInt("step", 0);
            step.title = obj.optString("title", "");
            step.subtitle = obj.optString("subtitle", "");
            step.action = Action.fromJson(obj.optJSONObject("action"));
            return step;
        }
    }

    public static final class Article {
        public String id;
        public String title;
        public String image;

        static Article fromJson(JSONObject obj) {
            if (obj == null) return null;
            Article article = new Article();
            article.id = obj.optString("id", "");
            article.title = obj.optString("title", "");
            article.image = obj.optString("image", "");
            // An article needs both a non-empty id and a non-empty title, or it is dropped; image
            // may stay "".
            return !article.id.isEmpty() && !article.title.isEmpty() ? article : null;
        }
    }

    public static final class Action {
        public String type;
        public int typeId;
        public String title;
        public String name;
        public String articleId;

        static Action fromJson(JSONObject obj) {
            if (obj == null) return null;
            Action action = new Action();
            action.type = obj.optString("type", "");
            action.typeId = obj.optInt("type_id", 0);
            action.title = obj.optString("title", "");
            action.name = obj.optString("name", "");
            // "article_id" is preferred and "id" is the fallback, so {"id": "42"} gives articleId
            // "42". The fallback is evaluated even when "article_id" is present.
            action.articleId = obj.optString("article_id", obj.optString("id", ""));
            return action;
        }
    }
}
