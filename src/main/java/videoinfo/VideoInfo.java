/*
 * Holds a named video entry with a URL, a type, a count and a list of parsed items, each pairing a
 * label and JSON array data with a start and end timing range. All state is in plain mutable
 * fields, and each setter stores the given reference.
 */
package videoinfo;

import java.util.List;

import org.json.JSONArray;

import kotlin.jvm.internal.Intrinsics;

public final class VideoInfo {

    
    private String name;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Starts at 0, but setCount takes a boxed Integer, so it can be set to null.
     */
    private Integer count = 0;

    public final void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Null until setItems runs, so getItems can return null.
     */
    private List<ParsedItem> items;

    public final void setItems(List<ParsedItem> items) {
        this.items = items;
    }

    public final List<ParsedItem> getItems() {
        return this.items;
    }

    
    private String url;

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    private String type;

    public final void setType(String type) {
        this.type = type;
    }

    public static final class ParsedItem {

        /**
         * The label starts empty rather than null, and setLabel keeps it non-null.
         */
        private String label = "";
        private JSONArray data;
        /**
         * Null until setRange runs, so getRange can return null.
         */
        private Timing range;

        public final String getLabel() {
            return this.label;
        }

        public final void setLabel(String label) {
            // Throws when given null, so a null label never replaces the current one.
            Intrinsics.checkNotNullParameter(label, "<set-?>");
            this.label = label;
        }

        public final void setRange(Timing range) {
            this.range = range;
        }

        public final void setData(JSONArray data) {
            this.data = data;
        }

        public final Timing getRange() {
            return this.range;
        }

        
        public static final class Timing {

                /**
                 * The instance initializer below sets start and end to 0L, but the setters accept
                 * null, so either getter may later return null.
                 */
                private  Long start;

            private Long end;

            {
                start = 0L;
                end = 0L;
            }

            public final Long getStart() {
                return this.start;
            }

            public final void setStart(Long start) {
                this.start = start;
            }

            public final Long getEnd() {
                return this.end;
            }

            public final void setEnd(Long end) {
                this.end = end;
            }
        }
    }
}
