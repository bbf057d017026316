// Stand-in servers: XML writer for the ordering library's stand-in server.
package local.ordering;

/**
 * Builds the XML answers the ordering library parses: fields are child elements, lists a container
 * element with one element per entry.
 */
final class Xml {

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    /** Appends XML written elsewhere (without its declaration). */
    Xml append(String xml) {
        sb.append(xml);
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    Xml el(String name, Object value) {
        if (value == null) {
            return this;
        }
        String text = value instanceof Boolean ? ((Boolean) value ? "1" : "0")
                : value instanceof Double && (Double) value == Math.rint((Double) value) ? String.valueOf(((Double) value).longValue())
                : String.valueOf(value);
        sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
