/*
 * Holds the fields of one news entry. The constructor sets six of them; tag stays null until
 * setTag is called, and category has no getter and appears only in toString. toString joins title,
 * source, category, date and url with runs of spaces, printing null for any missing field.
 */
package app.news2;

public class NewsItem {
    private String title;
    private String source;
    private String date;
    private String category;

    private String tag;
    private String imageUrl;
    private String url;

    public NewsItem(String title, String source, String date, String category, String imageUrl, String url) {
        this.title = title;
        this.source = source;
        this.date = date;
        this.category = category;

        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append(title).append("  ").append(source).append("   ").append(category).append("  ").append(date).append(" ").append(url);
        return  build.toString();
    }
}
