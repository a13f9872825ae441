/*
 * Supplies the two pages of a tabbed pager. Each page's fragment is created on demand, and each
 * tab's title comes from string resources.
 */
package adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.allania.stickstat.R;
import com.allania.stickstat.StatusFragment;
import com.allania.stickstat.StickerPackListFragment;

/**
 * Page 0 lists the sticker packs, page 1 the WhatsApp statuses, as MainActivity logs them.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the page on screen in the resumed
        // state; the other page is only started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 1, including 0, yields the sticker pack list.
        return position == 1 ? new StatusFragment() : new StickerPackListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 1 ? R.string.tab_status : R.string.tab_stickers);
    }
}
