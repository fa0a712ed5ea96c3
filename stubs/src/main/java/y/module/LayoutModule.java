// Stand-in for the yFiles class y.module.LayoutModule: a named layout module whose start() runs mainrun().
package y.module;

public abstract class LayoutModule {
    private String name;
    private String author;
    private String description;

    protected LayoutModule(String name, String author, String description) {
        this.name = name;
        this.author = author;
        this.description = description;
    }

    public void start() {
        mainrun();
    }

    protected abstract void mainrun();
}
