/*
 * Wraps a page whose body names side pages, and stands in the window for that main page. load
 * loads the main page, then reads the side page files through Utils.getUrlPath and loads them with
 * the group's window, push id and channel. swipe starts a 300 ms ValueAnimator that moves shown_
 * between 0 and 1, invalidating the screen view at each step. paint then draws the main page and
 * the side page shifted by how far it has slid. Touches go to the page that status_ names, and
 * release goes to all three pages.
 */
package com.welmerex.gaea.client.html;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * A page made of pages: a main page with a left and a right page that slide over it. A page
 * whose body names a left or a right page file (leftpage, rightpage) opens as a group; a swipe
 * toward the right shows the left page, toward the left the right page, and the opposite swipe
 * brings the main page back.
 */
public class HtmlGroup extends HtmlPage {
	/**
	 * True while a page of the group slides.
	 */
	public boolean showAnimation;
	/**
	 * 0 while the main page shows, 1 the left page, 2 the right page.
	 */
	public int status_;
	/**
	 * The side page that shows or slides, null while only the main page shows.
	 */
	private HtmlPage side_;
	/**
	 * How much of the side page is on the screen, 0 to 1.
	 */
	private float shown_;

	private HtmlGroup(HtmlPage main) {
		// The group's own document is just "<html/>"; it shares the main page's app, location and
		// context.
		super(main.appid_, "<html/>", main.pageLocation_, main.context_);
		mainPage_ = main;
	}

	/**
	 * @return the group of the page with the pages that its body names, or the page itself when
	 *         it names none
	 */
	public static HtmlPage of(HtmlPage page) {
		Element body = page.document_.findElement("body");
		// When both attribute texts joined are empty, neither side is named and the page is
		// returned unwrapped. load reads 901 as the left page and 902 as the right page.
		return body == null || (body.attributes_.getAttribute_Str(901, "")
				+ body.attributes_.getAttribute_Str(902, "")).length() == 0 ? page : new HtmlGroup(page);
	}

	/**
	 * Loads the main page, then the left and the right page.
	 */
	@Override
	public void load() {
		Element body = mainPage_.document_.findElement("body");
		join(mainPage_, "main");
		// open returns null for an empty or unreadable file, and join passes null through, so a
		// missing side stays null and swipe never slides toward it.
		leftPage_ = join(open(body.attributes_.getAttribute_Str(901, "")), "left");
		rightPage_ = join(open(body.attributes_.getAttribute_Str(902, "")), "right");
	}

	private HtmlPage open(String href) {
		String path = Utils.getUrlPath(appid_, href, pageLocation_, pushidentifier_, pWindow_);
		// An empty href reads no file and gives no page.
		String xhtml = href.length() == 0 ? null : FileUtils.readFile(path, context_);
		return xhtml == null ? null : new HtmlPage(appid_, xhtml, path, context_);
	}

	private HtmlPage join(HtmlPage page, String groupName) {
		if (page != null) {
			page.groupName = groupName;
			page.pWindow_ = pWindow_;
			page.pushidentifier_ = pushidentifier_;
			page.channelid_ = channelid_;
			page.load();
		}
		return page;
	}

	/**
	 * @return the page of the group that shows
	 */
	public HtmlPage getHtmlGroupShowPage() {
		return status_ == 1 ? leftPage_ : status_ == 2 ? rightPage_ : mainPage_;
	}

	public int getStatus() {
		return status_;
	}

	/**
	 * A swipe across the group: toward the right it shows the left page or brings the right page
	 * back, toward the left the other way round.
	 */
	public void swipe(boolean toRight) {
		HtmlPage side = toRight ? leftPage_ : rightPage_;
		if (showAnimation) {
			// A swipe during a slide is ignored, so shown_ is always 0 or 1 when a new slide
			// starts.
			return;
		} else if (status_ == 0 && side != null) {
			slide(side, toRight ? 1 : 2);
		} else if (status_ == (toRight ? 2 : 1)) {
			slide(side_, 0);
		}
	}

	/**
	 * Slides the side page in (status 1 or 2) or out (0).
	 */
	private void slide(HtmlPage side, int status) {
		side_ = side;
		status_ = status;
		showAnimation = true;
		// The slide runs from the current shown_ to 1 when sliding in, or to 0 when sliding out.
		ValueAnimator slide = ValueAnimator.ofFloat(shown_, status == 0 ? 0 : 1).setDuration(300);
		slide.addUpdateListener(a -> {
			shown_ = (Float) a.getAnimatedValue();
			getScreenView().invalidate();
		});
		slide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				showAnimation = false;
				// A page sliding out stays in side_ until the end so paint keeps drawing it as it
				// moves; only then is it cleared.
				side_ = status_ == 0 ? null : side_;
				repaint();
			}
		});
		// The repaint before start brings the native views back before the first frame.
		repaint();
		slide.start();
	}

	/**
	 * Paints the pages that show again, each control showing its own native view again.
	 */
	private void repaint() {
		getScreenView().hideWebView(false);
		getScreenView().invalidate();
	}

	/**
	 * Paints the main page, and the side page over it where it has slid to.
	 */
	@Override
	public void paint(Graphic g, Rect_ rect) {
		// The main page is painted only when no side page is up or while one slides; a side page
		// that is fully in covers the screen alone.
		if (side_ == null || showAnimation) {
			mainPage_.paint(g, rect);
		}
		if (side_ != null) {
			// Example: with width 400 and shown_ 0.25, the offset is (1 - 0.25) * 400 = 300, so
			// the left page sits at x - 300 and the right page at x + 300; at shown_ 1 either one
			// sits at x.
			Rect_ at = new Rect_(rect.x_ + (int) ((1 - shown_) * rect.width_) * (side_ == leftPage_ ? -1 : 1),
					rect.y_, rect.width_, rect.height_);
			g.paint_.setColor(Color.WHITE);
			// The white backing keeps the main page from showing through transparent parts of the
			// side page.
			g.canvas_.drawRect(at.x_, at.y_, at.x_ + at.width_, at.y_ + at.height_, g.paint_);
			side_.paint(g, at);
		}
	}

	@Override
	public boolean onTouch(int x, int y) {
		// Taps go only to the page that status_ names, even in the middle of a slide.
		return getHtmlGroupShowPage().onTouch(x, y);
	}

	@Override
	public void release() {
		// A side page that was never opened is null and is skipped.
		for (HtmlPage page : new HtmlPage[] { mainPage_, leftPage_, rightPage_ }) {
			if (page != null) {
				page.release();
			}
		}
	}
}
