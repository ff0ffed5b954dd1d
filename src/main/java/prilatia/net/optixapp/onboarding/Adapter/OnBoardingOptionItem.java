package prilatia.net.optixapp.onboarding.Adapter;

/**
 * One row of the onboarding overview: a numbered step title, a subtitle, the label of its edit
 * button, whether the step is done, and which step it stands for.
 */
public class OnBoardingOptionItem {

    /**
     * The onboarding steps a row can open.
     */
    public enum OnBoardingOptionItemType {
        PublicUserDetail,
        PrivateUserDetail,
        Plan,
        PaymentMethod
    }

    private final String title;
    public final String subtitle;
    public final String editTitle;
    public final boolean onBoardingDone;
    public final OnBoardingOptionItemType itemType;

    public OnBoardingOptionItem(String title, String subtitle, String editTitle,
                                boolean onBoardingDone, OnBoardingOptionItemType itemType) {
        this.title = title;
        this.subtitle = subtitle;
        this.editTitle = editTitle;
        this.onBoardingDone = onBoardingDone;
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }
}
