/*
 * Picks, from candidate zave descriptions, the one that best fits the current device for a
 * requested source type. init computes device metrics once into static fields shared by every
 * matcher instance, and getBestZaveInfo scores each candidate with ZaveInfo.evaluate against them
 * plus the density and size bucket read from the context.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.utils.DeviceUtils;

import java.util.Collection;

public class ZaveMatcher<Info extends ZaveInfo> {
	protected static float _deviceDiagonalInches = -1;
	protected static float _deviceRatio = -1;
	protected static Point _targetDeviceSize = null;
	protected static int _targetSmallestWidthWithDP = -1;
	protected static int _targetSmallestWidthWithDPCategory = -1;

	/**
	 * Each metric is recomputed only while it still holds its -1 or null sentinel, so a display
	 * with a zero side leaves the ratio at -1 and it is retried on the next call.
	 */
	protected void init(final Context context) {
		// Device diagonal in inches
		if (_deviceDiagonalInches == -1) {
			_deviceDiagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
		}

		// Device ratio
		if (_deviceRatio == -1) {
			Point targetDeviceSize = DeviceUtils.getDisplaySize(context);
			// Long side over short side, so 1920x1080 and 1080x1920 both give about 1.78.
			if (targetDeviceSize.x > 0 && targetDeviceSize.y > 0) {
				if (targetDeviceSize.x > targetDeviceSize.y) {
					_deviceRatio = targetDeviceSize.x / (float) targetDeviceSize.y;
				} else {
					_deviceRatio = targetDeviceSize.y / (float) targetDeviceSize.x;
				}
			}
		}

		// Device size
		if (_targetDeviceSize == null) {
			_targetDeviceSize = DeviceUtils.getDisplaySize(context);
		}

		// Smallest screen size with dp
		if (_targetSmallestWidthWithDP == -1) {
			_targetSmallestWidthWithDP = DeviceUtils.getSmallestScreenWithDP(context);
		}

		//Smallest width category
		if (_targetSmallestWidthWithDPCategory == -1 && _targetSmallestWidthWithDP != -1) {
			_targetSmallestWidthWithDPCategory = DeviceUtils.getSmallestWidthCategory(_targetSmallestWidthWithDP);
		}
	}

	@Nullable
	public Info getBestZaveInfo(@NonNull final Context context,
	                                          @NonNull final Collection<Info> zaveInfos,
	                                          @NonNull final SourceType sourceType,
	                                          @NonNull final SourceFormatType sourceFormatType) {
		ZaveInfo rzEvaluated = null;

		if (zaveInfos.isEmpty()) {
			rzEvaluated = null;
		} else if (zaveInfos.size() == 1) {
			rzEvaluated = zaveInfos.iterator().next();
		} else {
			init(context);

			// Device density
			String deviceDensity = ConnectionHelper.getDeviceDensity(context);
			// Any density other than ldpi, mdpi or hdpi maps to XHDPI, and any unnamed size to
			// XXLARGE.
			SourceScreenDensity targetDensity = deviceDensity.contentEquals("ldpi") ? SourceScreenDensity.LDPI : (deviceDensity.contentEquals("mdpi") ? SourceScreenDensity.MDPI : (deviceDensity.contentEquals("hdpi") ? SourceScreenDensity.HDPI : SourceScreenDensity.XHDPI));

			// Device size type
			String deviceSize = ConnectionHelper.getDeviceSizeType(context);
			SourceScreenSize targetSize;
			targetSize = deviceSize.contentEquals("small") ? SourceScreenSize.SMALL :
					(deviceSize.contentEquals("normal") ? SourceScreenSize.NORMAL :
							(deviceSize.contentEquals("large") ? SourceScreenSize.LARGE :
									(deviceSize.contentEquals("xlarge") ? SourceScreenSize.XLARGE : SourceScreenSize.XXLARGE)));

			// Evaluate all zaveInfo and take best
			int maxScore = 0;
			// Only a strictly higher score replaces the best, so ties keep the earliest candidate
			// and a score of 0 or less is never picked. Kind is passed as null, so only MULTI_PART
			// candidates get a kind point.
			for (final Info zaveInfo : zaveInfos) {
				int score = zaveInfo.evaluate(sourceType, sourceFormatType, _targetSmallestWidthWithDPCategory, _deviceDiagonalInches, _deviceRatio, targetSize, targetDensity, null);
				if (score > maxScore) {
					rzEvaluated = zaveInfo;
					maxScore = score;
				}
			}
		}

		if (rzEvaluated == null) {
			return null;
		} else if (rzEvaluated.getType() != sourceType) {
			return null;
		}

		return (Info) rzEvaluated;
	}

}
