package com.renrirel.knownuggets.service.activities.b_app.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renrirel.knownuggets.service.AppResources;

public class TodoMainActivity extends AppCompatActivity {
    Button sentTodoButton;
    Button receivedTodoButton;
    Button taskCreationButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before the layout is set, so content is laid out under the system bars; the
        // inset listener below pads it back inside them.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_todo_main);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // Returning the insets unconsumed lets child views still see them.
            return insets;
        });

        // findViewById returns null if an id is absent from activity_todo_main, and the
        // setOnClickListener calls below would then throw.
        sentTodoButton = findViewById(AppResources.id.sentTodoBtn);
        receivedTodoButton = findViewById(AppResources.id.receivedTodoBtn);
        taskCreationButton = findViewById(AppResources.id.taskCreationBtn);

        sentTodoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TodoMainActivity.this, SentTodoActivity.class);
                startActivity(intent);
            }
        });

        receivedTodoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TodoMainActivity.this, ReceivedTodoActivity.class);
                startActivity(intent);
            }
        });

        taskCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TodoMainActivity.this, TaskCreationActivity.class);
                startActivity(intent);
            }
        });

    }
}
