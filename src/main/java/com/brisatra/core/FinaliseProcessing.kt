/*
 * Completes a scan by turning the shared BrisatraData scan state into a ScanResult.Success on
 * mutableState, with the path chosen by the processing flow. The local path processes barcodes,
 * watermarks and blocks the images, then copies the state into a LocalCoreResult. The API path
 * sends the original images, MRZ lines and regions of interest to the IIntel service, then
 * optionally perspective-crops each side, watermarks and blocks, and wraps the result with or
 * without the service's response. Images are replaced in the shared state, so later readers see
 * the altered versions.
 */
package com.brisatra.core

import android.content.Context
import android.graphics.Canvas
import app.brisatra.screens.BlockingPaints
import app.brisatra.screens.CornerPoints
import app.brisatra.screens.DocumentImage
import app.brisatra.screens.IIntelData
import app.brisatra.screens.PerspectiveCropper
import com.brisatra.core.api.iintel.DocImageType
import com.brisatra.core.api.iintel.DocumentData
import com.brisatra.core.api.iintel.DocumentPage
import com.brisatra.core.api.iintel.DocumentRawData
import com.brisatra.core.api.iintel.IIntelApi
import com.brisatra.core.api.iintel.IdentityDocument
import com.brisatra.core.api.iintel.ImageData
import com.brisatra.core.api.iintel.Mrz
import com.brisatra.core.api.iintel.imageToBase64
import com.brisatra.core.api.iintel.polygonToRoi
import com.brisatra.core.extensions.withWatermark
import com.brisatra.core.flow.views.ViewState
import com.brisatra.core.flow.views.uiComponents.imageCropper.Polygon
import com.brisatra.core.internal.Side
import com.brisatra.core.pub.result.CoreResult
import com.brisatra.core.pub.result.CoreResultWrapper
import com.brisatra.core.pub.result.LocalCoreResult
import com.brisatra.core.result.ApiResultDataInternal
import kotlinx.coroutines.flow.StateFlow

internal suspend fun CoreViewModel.finaliseProcessing(
    context: Context,
    vizStates: List<StateFlow<ViewState>>
) {
    // The readiness check on the visual-inspection states runs only when visual inspection is
    // enabled, and it runs before either flow reads the scan state.
    if (BrisatraData.App.config.enableVisualInspection) checkVIZReady(vizStates)
    // Flows other than Local and Api fall through to an empty branch, so no result is published
    // and mutableState keeps its previous value.
    when (BrisatraData.App.processingFlow) {
        ProcessingFlow.Local -> {
            processBarcodes()
            watermarkAndBlock(context)

            val state = BrisatraData.ScanState.state
            // watermarkAndBlock has already replaced the images in the shared state, so this
            // result carries the watermarked and blocked bitmaps.
            mutableState.value = ScanResult.Success(
                CoreResultWrapper.Local(
                    LocalCoreResult(
                        state.frontImage,
                        state.frontDocumentPosition,
                        state.backImage,
                        state.backDocumentPosition,
                        state.mrzData,
                        state.idModel,
                        state.documentBarcodes,
                        state.visualInspectionZoneResult
                    )
                )
            )
        }

        ProcessingFlow.Api -> {
            val appConfig = BrisatraData.App

            val state = BrisatraData.ScanState.state
            // Build the IIntel request data
            val mrz = state.mrzData?.mrzString?.let {
                // The MRZ string is split into lines at each newline; with no known format the
                // type falls back to an empty string, and with no MRZ string mrz stays null.
                Mrz(
                    mrz_type = state.mrzData?.format?.value ?: "",
                    lines = it.split("\n")
                )
            }

            val documentRawData = DocumentRawData(mrz, state.visualInspectionZoneResult)

            val identityDoc = IdentityDocument(
                data = DocumentData(state.idModel?.uuid),
                raw_data = documentRawData
            )

            // Pages are added front then back, each only when its image exists; the region of
            // interest is null when no position was detected, and otherwise is scaled by that
            // image's own width and height.
            val docImages = mutableListOf<DocumentPage>()

            state.frontImage?.let {
                docImages.add(
                    DocumentPage(
                        image_original = ImageData(imageToBase64(it)),
                        type = DocImageType.Primary,
                        roi = state.frontDocumentPosition?.polygonToRoi(it.width, it.height)
                    )
                )
            }

            state.backImage?.let {
                docImages.add(
                    DocumentPage(
                        image_original = ImageData(imageToBase64(it)),
                        type = DocImageType.Secondary,
                        roi = state.backDocumentPosition?.polygonToRoi(it.width, it.height)
                    )
                )
            }

            val intelData = IIntelData(identityDoc, docImages.toList())
            // The request is sent before cropping and watermarking, so the service receives the
            // uncropped, unwatermarked images.
            val iIntelResult = IIntelApi(clientConfiguration).sendIIntelData(
                internalReference = appConfig.internalReference,
                profileData = intelData,
                isApiNfcRequired = appConfig.isNfcRequired,
            )

            // Cropping applies only when both image and position exist; without
            // requireCroppedImage or a known document, cropped keeps the original values and the
            // writes back change nothing.
            if (state.frontImage != null && state.frontDocumentPosition != null) {
                var cropped = DocumentImage(state.frontImage!!, state.frontDocumentPosition!!)
                if (BrisatraData.App.config.requireCroppedImage) {
                    BrisatraData.ScanState.document?.let { doc ->
                        val croppedBitmap = PerspectiveCropper(cropped.position).cropBitmap(
                            bmp = cropped.image,
                            ratio = doc.heightMm / doc.widthMm
                        )
                        // The old corner points describe the uncropped image, so the position is
                        // rebuilt from the cropped bitmap through setFromBitmap.
                        val updatedPolygon = Polygon()
                        updatedPolygon.setFromBitmap(croppedBitmap)
                        cropped = DocumentImage(croppedBitmap, updatedPolygon) // New DocumentImage
                    }
                }

                state.frontImage = cropped.image
                state.frontDocumentPosition = cropped.position
            }

            if (state.backImage != null && state.backDocumentPosition != null) {
                var cropped = DocumentImage(state.backImage!!, state.backDocumentPosition!!)
                if (BrisatraData.App.config.requireCroppedImage) {
                    BrisatraData.ScanState.document?.let { doc ->
                        val croppedBitmap = PerspectiveCropper(cropped.position).cropBitmap(
                            bmp = cropped.image,
                            ratio = doc.heightMm / doc.widthMm
                        )
                        val updatedPolygon = Polygon()
                        updatedPolygon.setFromBitmap(croppedBitmap)
                        cropped = DocumentImage(croppedBitmap, updatedPolygon) // New DocumentImage
                    }
                }

                state.backImage = cropped.image
                state.backDocumentPosition = cropped.position
            }


            // Running after cropping means the watermark and blocking template are drawn on the
            // cropped bitmaps, using the rebuilt positions.
            watermarkAndBlock(context)

            // Only the MRZ data and the front image go into the core result; the back image is not
            // included.
            val coreResult = CoreResult(state.mrzData, state.frontImage)

            // With NFC required, the internal result also carries the document UUID and the IIntel
            // response; otherwise that response is not part of the result.
            val finalResult = if (appConfig.isNfcRequired) {
                CoreResultWrapper.ApiInternal(
                    ApiResultDataInternal(
                        scanResult = coreResult,
                        documentUuid = state.idModel?.uuid,
                        apiProfile = iIntelResult
                    )
                )
            } else {
                CoreResultWrapper.Api(coreResult)
            }
            mutableState.value = ScanResult.Success(finalResult)
        }

        else -> {}
    }
}

/**
 * Replaces each image with its watermarked copy, then draws a blocking template on that bitmap
 * through a Canvas wrapping it, so the drawing changes the bitmap in place. A side is skipped when
 * its image or position is null, and Android's Canvas requires the watermarked bitmap to be
 * mutable.
 */
private fun CoreViewModel.watermarkAndBlock(context: Context) {
    val state = BrisatraData.ScanState.state
    state.frontImage = state.frontImage?.withWatermark(context)
    state.backImage = state.backImage?.withWatermark(context)
    state.frontImage?.let { front ->
        state.frontDocumentPosition?.let {
            it.drawBlockingTemplate(
                context = context,
                rectangle = CornerPoints(it),
                canvas = Canvas(front),
                blockPaint = BlockingPaints.createBlockingPaint(context, 1.0),
                documentSide = Side.FRONT
            )
        }
    }

    state.backImage?.let { back ->
        state.backDocumentPosition?.let {
            it.drawBlockingTemplate(
                context = context,
                rectangle = CornerPoints(it),
                canvas = Canvas(back),
                blockPaint = BlockingPaints.createBlockingPaint(context, 1.0),
                documentSide = Side.BACK
            )
        }
    }
}
