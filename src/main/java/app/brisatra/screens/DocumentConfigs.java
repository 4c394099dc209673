/*
 * Builds two fixed Document configurations once, in the static initializer: a passport page and an
 * ID card, each with its physical size in millimetres and a list of zones. Zone positions and
 * sizes are 0 to 1 values, with a placeholder for a whole side at x=0, y=0, width=1, height=1.
 */
package app.brisatra.screens;

import com.brisatra.core.internal.Side;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class DocumentConfigs {
  @NotNull public final static Document passportSizeConfig;
  @NotNull public final static Document idCardSizeConfig;

  static {
    passportSizeConfig = new Document();
    passportSizeConfig.setWidthMm(125.0);
    passportSizeConfig.setHeightMm(88.0);
    // The passport has only a front side: a full-side placeholder plus an MRZ band with y from 0.8
    // to 0.9 and x from 0.05 to 0.95.
    DocumentZone frontPlaceholder = createPlaceholderSide(Side.FRONT);
    DocumentZone frontMrz = new DocumentZone();
    frontMrz.setSide(Side.FRONT.toString());
    frontMrz.setTitle("MRZ");
    frontMrz.setHeight(0.1);
    frontMrz.setWidth(0.9);
    frontMrz.setX(0.05);
    frontMrz.setY(0.8);
    frontMrz.clearBlock();
    passportSizeConfig.setZones(CollectionsKt.mutableListOf(frontPlaceholder, frontMrz));

    idCardSizeConfig = new Document();
    idCardSizeConfig.setWidthMm(85.6);
    idCardSizeConfig.setHeightMm(54.0);
    DocumentZone cardFrontPlaceholder = createPlaceholderSide(Side.FRONT);
    // The ID card has placeholders for both sides; its MRZ band is on the back, with y from 0.72
    // to 0.92 and x from 0.05 to 0.95.
    DocumentZone cardBackPlaceholder = createPlaceholderSide(Side.BACK);
    DocumentZone backMrz = new DocumentZone();
    backMrz.setSide(Side.BACK.toString());
    backMrz.setTitle("MRZ");
    backMrz.setHeight(0.2);
    backMrz.setWidth(0.9);
    backMrz.setX(0.05);
    backMrz.setY(0.72);
    backMrz.clearBlock();
    idCardSizeConfig.setZones(CollectionsKt.mutableListOf(cardFrontPlaceholder, cardBackPlaceholder, backMrz));
  }

  public static DocumentZone createPlaceholderSide(Side side) {
    DocumentZone documentZone = new DocumentZone();
    documentZone.setSide(side.toString());
    // The title is the prefix followed by the side's string form, so each side gets its own
    // placeholder title.
    documentZone.setTitle(new StringBuilder().append("placeholder-").append(side).toString());
    documentZone.setHeight(1.0);
    documentZone.setWidth(1.0);
    documentZone.setX(0.0);
    documentZone.setY(0.0);
    documentZone.clearBlock();
    return documentZone;
  }
}
