/*
 * Reads the drag animation keyframes from the ani_drag XML resource and turns them into per-unit
 * change rates for six named objects. getHeadTop parses every Frame element, keyed by its Value,
 * into a map of obj name to PersonalAnim. It then calls initStage once per KEY_* name, which fills
 * that object's Top, Opacity, Width, Height and X arrays from the frames 0, -75, -100, 50, 75 and
 * 100. The getters return those arrays and stay null until getHeadTop has completed.
 */
package com.ellenex.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ellenex.ggtalk.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析个人动画 xml
 * 
 *
 */

public class AnalyzeXmlUtil {

	/**
	 * Each key must match the name attribute of an obj element in every one of the six frames that
	 * initStage reads.
	 */
	public static final String KEY_HEAD = "bg_user_headphoto";
	public static final String KEY_FLOWER = "ic_user_flower";
	public static final String KEY_GOLD = "ic_user_gold";
	public static final String KEY_INFO = "MainInfo";
	public static final String KEY_VOICE = "bg_user_voice";
	public static final String KEY_BG = "tet2";

	private Context mContext;

	/**
	 * headphoto上拉的距离
	 */
	private float[] fHeadTop = null;

	/**
	 * headphoto的透明度
	 */
	private float[] fHeadOpacity = null;

	/**
	 * headphoto的水平缩放比
	 */
	private float[] fHeadWidth = null;

	/** headphoto的垂直缩放比 */
	private float[] fHeadHeight = null;

	/** headphoto的水平平移百分比 */
	private float[] fHeadX = null;

	/**
	 * gold上拉的距离
	 */
	private float[] fGoldTop = null;

	/**
	 * gold的透明度
	 */
	private float[] fGoldOpacity = null;

	/**
	 * gold的水平缩放比
	 */
	private float[] fGoldWidth = null;

	/** gold的垂直缩放比 */
	private float[] fGoldHeight = null;

	/** gold的水平平移百分比 */
	private float[] fGoldX = null;

	/**
	 * flower上拉的距离
	 */
	private float[] fFlowerTop = null;

	/**
	 * flower的透明度
	 */
	private float[] fFlowerOpacity = null;

	/**
	 * flower的水平缩放比
	 */
	private float[] fFlowerWidth = null;

	/** flower的垂直缩放比 */
	private float[] fFlowerHeight = null;

	/** flower的水平平移百分比 */
	private float[] fFlowerX = null;

	/**
	 * Info上拉的距离
	 */
	private float[] fInfoTop = null;

	/**
	 * Info的透明度
	 */
	private float[] fInfoOpacity = null;

	/**
	 * Info的水平缩放比
	 */
	private float[] fInfoWidth = null;

	/** Info的垂直缩放比 */
	private float[] fInfoHeight = null;

	/** Info的水平平移百分比 */
	private float[] fInfoX = null;

	/**
	 * Voice上拉的距离
	 */
	private float[] fVoiceTop = null;

	/**
	 * Voice的透明度
	 */
	private float[] fVoiceOpacity = null;

	/**
	 * Voice的水平缩放比
	 */
	private float[] fVoiceWidth = null;

	/** Voice的垂直缩放比 */
	private float[] fVoiceHeight = null;

	/** Voice的水平平移百分比 */
	private float[] fVoiceX = null;

	/**
	 * BG上拉的距离
	 */
	private float[] fBgTop = null;

	/**
	 * BG的透明度
	 */
	private float[] fBgOpacity = null;

	/**
	 * BG的水平缩放比
	 */
	private float[] fBgWidth = null;

	/** BG的垂直缩放比 */
	private float[] fBgHeight = null;

	/** BG的水平平移百分比 */
	private float[] fBgX = null;

	public AnalyzeXmlUtil(Context context) {
		mContext = context;
	}

	/**
	 * One obj element of one frame. Attributes absent from the XML keep the field default of 0, so
	 * a missing Width yields a width of 0.
	 */
	public class PersonalAnim {
		private String name;
		private float width;
		private float height;
		/**
		 * Parsed with Integer.valueOf, so a decimal Horizen or Top value throws
		 * NumberFormatException, which getHeadTop does not catch.
		 */
		private int horizen;
		private int top;
		private float opacity;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public int getHorizen() {
			return horizen;
		}

		public void setHorizen(int horizen) {
			this.horizen = horizen;
		}

		public int getTop() {
			return top;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public float getOpacity() {
			return opacity;
		}

		public void setOpacity(float opacity) {
			this.opacity = opacity;
		}

	}

	public void getHeadTop(Context context) {

		try {
			System.currentTimeMillis();
			// Outer key is the frame Value as a string, such as "-75"; inner key is the obj name.
			HashMap<String, HashMap<String, Object>> animMap = new HashMap<String, HashMap<String, Object>>();
			HashMap<String, Object> objMap = null;
			XmlResourceParser xrp = context.getResources().getXml(
					R.xml.ani_drag);
			while (xrp.getEventType() != 1) {
				// Only START_TAG events are handled; text, end tags and other events are skipped
				// by next().
				switch (xrp.getEventType()) {
				case XmlResourceParser.START_TAG:
					String name = xrp.getName();
					// A Frame opens a new inner map that the following obj elements fill. A
					// missing Value becomes key "1", and a repeated Value replaces the earlier
					// frame's map.
					if (name.equals("Frame")) {
						int value = xrp.getAttributeIntValue(null, "Value", 1);
						objMap = new HashMap<String, Object>();
						animMap.put("" + value, objMap);
					} else if (name.equals("obj")) {
						String objName = xrp.getAttributeValue(null, "name");
						String objWidth = xrp.getAttributeValue(null, "Width");
						String objHeight = xrp
								.getAttributeValue(null, "Height");
						String objX = xrp.getAttributeValue(null, "Horizen");
						String objTop = xrp.getAttributeValue(null, "Top");
						String objOpacity = xrp.getAttributeValue(null,
								"Opacity");
						PersonalAnim anim = new PersonalAnim();
						anim.setName(objName);
						if (objWidth != null)
							anim.setWidth(Float.valueOf(objWidth));
						if (objHeight != null)
							anim.setHeight(Float.valueOf(objHeight));
						if (objX != null)
							anim.setHorizen(Integer.valueOf(objX));
						if (objTop != null)
							anim.setTop(Integer.valueOf(objTop));
						if (objOpacity != null)
							anim.setOpacity(Float.valueOf(objOpacity));
						objMap.put(objName, anim);
					}
					break;
				}
				xrp.next();
			}

			// Each call needs frames "0", "-75", "-100", "50", "75" and "100" to exist and to
			// contain that key, or initStage throws NullPointerException.
			initStage(animMap, KEY_HEAD);
			initStage(animMap, KEY_FLOWER);
			initStage(animMap, KEY_GOLD);
			initStage(animMap, KEY_INFO);
			initStage(animMap, KEY_VOICE);
			initStage(animMap, KEY_BG);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Derives change-per-unit rates between neighbouring keyframes over two ranges: 0 to -100
	 * across 75 then 25 units, and 0 to 100 across 50, 25 and 25 units. Index 0 covers 0 to -75, 1
	 * covers -75 to -100, 2 covers 0 to 50, 3 covers 50 to 75, and 4 covers 75 to 100.
	 */
	private void initStage(HashMap<String, HashMap<String, Object>> animMap,
			String type) {
		HashMap<String, Object> map_Frame0 = animMap.get("0");
		HashMap<String, Object> map_Frame_75 = animMap.get("-75");
		HashMap<String, Object> map_Frame_100 = animMap.get("-100");
		HashMap<String, Object> map_Frame50 = animMap.get("50");
		HashMap<String, Object> map_Frame75 = animMap.get("75");
		HashMap<String, Object> map_Frame100 = animMap.get("100");
		PersonalAnim anim0 = (PersonalAnim) map_Frame0.get(type);
		PersonalAnim anim_75 = (PersonalAnim) map_Frame_75.get(type);
		PersonalAnim anim_100 = (PersonalAnim) map_Frame_100.get(type);
		PersonalAnim anim50 = (PersonalAnim) map_Frame50.get(type);
		PersonalAnim anim75 = (PersonalAnim) map_Frame75.get(type);
		PersonalAnim anim100 = (PersonalAnim) map_Frame100.get(type);
		float[] tempTop = new float[5];

		// Top and X use the earlier frame minus the later one. Example: Top 0 at frame 0 and 150
		// at frame -75 gives (0 - 150) / 75 = -2 per unit. The int difference is widened to float
		// by the 75F divisor.
		tempTop[0] = (anim0.getTop() - anim_75.getTop()) / 75F;
		tempTop[1] = (anim_75.getTop() - anim_100.getTop()) / 25F;
		tempTop[2] = (anim0.getTop() - anim50.getTop()) / 50F;
		tempTop[3] = (anim50.getTop() - anim75.getTop()) / 25F;
		tempTop[4] = (anim75.getTop() - anim100.getTop()) / 25F;

		// Indexes 0 to 4 hold rates, computed as the later frame minus the earlier one, the
		// reverse of Top. Indexes 5 to 10 hold the absolute opacities at frames 0, -75, 0, 50, 75
		// and 100, so 5 and 7 are equal.
		float[] tempOpacity = new float[11];

		// 0~ -75上滑透明度variable
		tempOpacity[0] = (anim_75.getOpacity() - anim0.getOpacity()) / 75F;
		// -75 ~ -100上滑透明度variable
		tempOpacity[1] = (anim_100.getOpacity() - anim_75.getOpacity()) / 25F;
		// 0~50下滑透明度variable
		tempOpacity[2] = (anim50.getOpacity() - anim0.getOpacity()) / 50F;
		// 50~75下滑透明度variable
		tempOpacity[3] = (anim75.getOpacity() - anim50.getOpacity()) / 25F;
		// 75~100下滑透明度variable
		tempOpacity[4] = (anim100.getOpacity() - anim75.getOpacity()) / 25F;
		// 0透明度
		tempOpacity[5] = (anim0.getOpacity());
		// -75上滑透明度
		tempOpacity[6] = (anim_75.getOpacity());
		// 0透明度
		tempOpacity[7] = (anim0.getOpacity());
		// 50下滑透明度
		tempOpacity[8] = (anim50.getOpacity());
		// 75下滑透明度
		tempOpacity[9] = (anim75.getOpacity());
		// 100下滑透明度
		tempOpacity[10] = (anim100.getOpacity());

		float[] tempWidth = new float[5];
		// Width and Height rates measure each frame against a scale of 1, not against the previous
		// frame. Example: width 0.8 at frame 50 gives (1 - 0.8) / 50 = 0.004 in index 2.
		tempWidth[0] = (1 - anim_75.getWidth()) / 75F;
		tempWidth[1] = (1 - anim_100.getWidth()) / 25F;
		tempWidth[2] = (1 - anim50.getWidth()) / 50F;
		tempWidth[3] = (1 - anim75.getWidth()) / 25F;
		tempWidth[4] = (1 - anim100.getWidth()) / 25F;
		float[] tempHeight = new float[5];
		tempHeight[0] = (1 - anim_75.getHeight()) / 75F;
		tempHeight[1] = (1 - anim_100.getHeight()) / 25F;
		tempHeight[2] = (1 - anim50.getHeight()) / 50F;
		tempHeight[3] = (1 - anim75.getHeight()) / 25F;
		tempHeight[4] = (1 - anim100.getHeight()) / 25F;
		float[] tempX = new float[5];
		tempX[0] = (anim0.getHorizen() - anim_75.getHorizen()) / 75F;
		tempX[1] = (anim_75.getHorizen() - anim_100.getHorizen()) / 25F;
		tempX[2] = (anim0.getHorizen() - anim50.getHorizen()) / 50F;
		tempX[3] = (anim50.getHorizen() - anim75.getHorizen()) / 25F;
		tempX[4] = (anim75.getHorizen() - anim100.getHorizen()) / 25F;

		// A type matching none of the keys computes the arrays and then discards them.
		if (type.equals(KEY_HEAD)) {
			fHeadTop = tempTop;
			fHeadOpacity = tempOpacity;
			fHeadWidth = tempWidth;
			fHeadHeight = tempHeight;
			fHeadX = tempX;
		} else if (type.equals(KEY_GOLD)) {
			fGoldTop = tempTop;
			fGoldOpacity = tempOpacity;
			fGoldWidth = tempWidth;
			fGoldHeight = tempHeight;
			fGoldX = tempX;
		} else if (type.equals(KEY_FLOWER)) {
			fFlowerTop = tempTop;
			fFlowerOpacity = tempOpacity;
			fFlowerWidth = tempWidth;
			fFlowerHeight = tempHeight;
			fFlowerX = tempX;
		} else if (type.equals(KEY_INFO)) {
			fInfoTop = tempTop;
			fInfoOpacity = tempOpacity;
			fInfoWidth = tempWidth;
			fInfoHeight = tempHeight;
			fInfoX = tempX;
		} else if (type.equals(KEY_VOICE)) {
			fVoiceTop = tempTop;
			fVoiceOpacity = tempOpacity;
			fVoiceWidth = tempWidth;
			fVoiceHeight = tempHeight;
			fVoiceX = tempX;
		} else if (type.equals(KEY_BG)) {
			fBgTop = tempTop;
			fBgOpacity = tempOpacity;
			fBgWidth = tempWidth;
			fBgHeight = tempHeight;
			fBgX = tempX;
		}
	}

	// =========================get method====================

	public float[] getfHeadTop() {
		// Each getter returns the stored array itself, so a caller's writes change the values
		// every other caller sees.
		return fHeadTop;
	}

	public float[] getfHeadOpacity() {
		return fHeadOpacity;
	}

	public float[] getfGoldTop() {
		return fGoldTop;
	}

	public float[] getfGoldOpacity() {
		return fGoldOpacity;
	}

	public float[] getfFlowerTop() {
		return fFlowerTop;
	}

	public float[] getfFlowerOpacity() {
		return fFlowerOpacity;
	}

	public float[] getfHeadWidth() {
		return fHeadWidth;
	}

	public float[] getfHeadHeight() {
		return fHeadHeight;
	}

	public float[] getfGoldWidth() {
		return fGoldWidth;
	}

	public float[] getfGoldHeight() {
		return fGoldHeight;
	}

	public float[] getfFlowerWidth() {
		return fFlowerWidth;
	}

	public float[] getfFlowerHeight() {
		return fFlowerHeight;
	}

	public float[] getfInfoTop() {
		return fInfoTop;
	}

	public float[] getfInfoOpacity() {
		return fInfoOpacity;
	}

	public float[] getfInfoWidth() {
		return fInfoWidth;
	}

	public float[] getfInfoHeight() {
		return fInfoHeight;
	}

	public float[] getfVoiceTop() {
		return fVoiceTop;
	}

	public float[] getfVoiceOpacity() {
		return fVoiceOpacity;
	}

	public float[] getfVoiceWidth() {
		return fVoiceWidth;
	}

	public float[] getfVoiceHeight() {
		return fVoiceHeight;
	}

	public float[] getfHeadX() {
		return fHeadX;
	}

	public float[] getfGoldX() {
		return fGoldX;
	}

	public float[] getfFlowerX() {
		return fFlowerX;
	}

	public float[] getfInfoX() {
		return fInfoX;
	}

	public float[] getfVoiceX() {
		return fVoiceX;
	}

	public float[] getfBgTop() {
		return fBgTop;
	}

	public float[] getfBgOpacity() {
		return fBgOpacity;
	}

	public float[] getfBgWidth() {
		return fBgWidth;
	}

	public float[] getfBgHeight() {
		return fBgHeight;
	}

	public float[] getfBgX() {
		return fBgX;
	}

}
