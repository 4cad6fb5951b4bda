/*
 * Downloads one S3 object to a local file in 4096-byte chunks, reporting the total size and each
 * written chunk to a ProgressRecorder. Bucket, key, credentials and endpoint all come from
 * AwsParams. A shared AtomicBoolean is checked once before any connection is made and again after
 * each read. Setting it from another thread stops the download at the next chunk and leaves
 * whatever was already written in the file.
 */
package com.og.common.download.aws

import android.util.Log
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.GetObjectRequest
import com.amazonaws.services.s3.model.S3Object
import com.og.common.download.ProgressRecorder
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

class AwsClient {

    companion object {
        private const val tag = "aws-client"

        fun downloadAws(
            cFlag: AtomicBoolean, params: AwsParams, downloadPath: String, recorder: ProgressRecorder,
        ) {
            // Cancelling before the call returns without building a client or opening the output
            // file.
            if (cFlag.get()) {
                Log.w(tag, "aws download: cancelled")
                return
            }
            val credentials: AWSCredentials = BasicAWSCredentials(params.accessKey, params.secret)
            val region: Region = Region.getRegion(Regions.DEFAULT_REGION)
            val s3client = AmazonS3Client(credentials, region)
            // Setting the endpoint after construction sends the request to params.endpoint rather
            // than the default region's endpoint.
            s3client.endpoint = params.endpoint

            val s3Object: S3Object = s3client.getObject(GetObjectRequest(params.bucket, params.key))

            val stream: InputStream = s3Object.objectContent
            // The total is set from the object's metadata before any addCurrent call, so progress
            // can be computed from the first chunk.
            recorder.setTotal(s3Object.objectMetadata.contentLength)
            val file = File(downloadPath)
            val fileStream = FileOutputStream(file)
            val buffer = ByteArray(4096)
            var readLen: Int

            try {
                // read returns -1 at end of stream, which ends the loop; each positive count is
                // both written and added to the recorder.
                while (stream.read(buffer).also { readLen = it } > 0) {
                    // The flag is checked after a read but before the write, so a chunk read after
                    // cancellation is neither written nor counted.
                    if (cFlag.get()) {
                        Log.w(tag, "aws download: cancelled")
                        break
                    }
                    fileStream.write(buffer, 0, readLen)
                    recorder.addCurrent(readLen.toLong())
                }
            } finally {
                // Both streams are closed whether the loop ends normally, by cancellation or by an
                // exception.
                stream.close()
                fileStream.close()
            }
        }
    }

}
