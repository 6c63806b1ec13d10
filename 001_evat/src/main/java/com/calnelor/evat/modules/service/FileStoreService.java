/*
 * Service contract for stored files and invoice source files. Seven of its operations report
 * through a vavr Either with a String on the left and the payload on the right. upload_V2 and
 * remove answer with a JsonResult instead, the three store operations return nothing, and
 * genHtml2Pdf returns its output in a ByteArrayOutputStream.
 */
package com.calnelor.evat.modules.service;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.file.FileStoreRequest;
import com.calnelor.evat.common.domain.file.FileStoreResponse;
import com.calnelor.evat.common.domain.file.FileViewRequest;
import com.calnelor.evat.common.domain.file.FileViewResponse;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdResponse;
import com.calnelor.evat.common.domain.verify.AnalysisXmlRequest;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.domain.TXfInvoiceFileEntity;

import io.vavr.control.Either;

import java.io.ByteArrayOutputStream;
import java.util.Optional;

public interface FileStoreService {
    Either<String, FileStoreResponse> upload(FileStoreRequest fileStoreRequest);

    Either<String, FileViewResponse> filePreview(FileViewRequest fileViewRequest);

    Either<String, FileViewResponse> pdfPreview(FileViewRequest fileViewRequest);

    Either<String, FileViewResponse> xmlPreview(FileViewRequest fileViewRequest);

    JsonResult<FileStoreResponse> upload_V2(FileStoreRequest fileStoreRequest);

    Either<String, FileStoreResponse> downFile(String fileId);

    Either<String, FileStoreResponse> downInvoiceSourceFile(String invoiceNoCode);

    /**
     * The right side is an Optional, so a caller must handle an empty value as well as a left-side
     * String.
     */
    Either<String, Optional<TXfInvoiceFileEntity>> getInvoiceSourceFile(String invoiceNoCode);

    JsonResult<String> remove(String fileId);

    void pdfDiscernStore(VerificationResponse.VerificationResult verificationResult, DiscernRequest discernRequest);

    void analysisOfdStore(AnalysisOfdResponse.OfdResponseResult verificationResult, AnalysisOfdRequest analysisOfdRequest);

    void analysisXmlStore(VerificationResponse.VerificationResult verificationResult, AnalysisXmlRequest analysisXmlRequest);

    /**
     * Declared to throw the checked Exception, so every caller must catch it or rethrow it.
     */
    ByteArrayOutputStream genHtml2Pdf(String htmlContent) throws Exception;
}
